/*
 * Stand-in for ShSwitchView (an iOS-style switch, not served): a rounded track with a knob, green
 * and knob right when on, grey and knob left when off. A tap toggles it while it is enabled.
 */
package com.sevenheaven.iosswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ShSwitchView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean on;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        setOn(on, false);
    }

    /** The stand-in switches at once, animated or not. */
    public void setOn(boolean on, boolean animated) {
        this.on = on;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // No listener hears the toggle here; the library's view reports each change to an
        // OnSwitchStateChangeListener.
        setOn(!on, true);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        paint.setColor(on ? 0xFF4CD964 : 0xFFE5E5E5);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(on ? getWidth() - radius : radius, radius, radius * 0.85f, paint);
    }
}
