/*
 * Stand-in for MagicIndicator (not served): a line under the selected title that slides with the
 * pager (titles of equal width). A line height of 0 draws nothing.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {

    /**
     * Only the line height can be set here; the library also has setColors, setMode,
     * setRoundRadius and offset setters.
     */
    private final Paint paint = new Paint();
    private float lineHeight;
    private float position;
    private int count;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.BLUE);
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int count) {
        this.position = position + positionOffset;
        this.count = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lineHeight <= 0 || count == 0) {
            return;
        }
        float width = getWidth() / (float) count;
        canvas.drawRect(position * width, getHeight() - lineHeight, (position + 1) * width, getHeight(), paint);
    }
}
