/*
 * Stand-in for the "calling a truck" ripple view (not served): a filled core circle with up to count
 * rings that spread out from it by diffuseSpeed px a frame and fade out at maxWidth, while started.
 */
package com.norretix.seato.stub.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DiffuseView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Float> rings = new ArrayList<>();
    private int color = Color.BLUE;
    private int coreColor = Color.BLUE;
    private float coreRadius = 50;
    private float maxWidth = 100;
    private int diffuseWidth = 1;
    private int diffuseSpeed = 1;
    private int count = 3;
    private boolean started;

    public DiffuseView(Context context) {
        this(context, null);
    }

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCoreColor(int coreColor) {
        this.coreColor = coreColor;
    }

    public void setCoreRadius(int coreRadius) {
        this.coreRadius = coreRadius;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setDiffuseWidth(int diffuseWidth) {
        this.diffuseWidth = diffuseWidth;
    }

    public void setDiffuseSpeed(int diffuseSpeed) {
        this.diffuseSpeed = diffuseSpeed;
    }

    public void setCount(int count) {
        this.count = Math.max(1, count);
    }

    public void start() {
        if (started) return;
        started = true;
        rings.clear();
        rings.add(0f);
        invalidate();
    }

    public void stop() {
        started = false;
        rings.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(diffuseWidth);
        for (int i = 0; i < rings.size(); i++) {
            float spread = rings.get(i);
            paint.setColor(color);
            paint.setAlpha((int) (255 * (1 - spread / maxWidth)));
            canvas.drawCircle(cx, cy, coreRadius + spread, paint);
            rings.set(i, spread + diffuseSpeed);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(coreColor);
        canvas.drawCircle(cx, cy, coreRadius, paint);
        if (!started) return;
        if (!rings.isEmpty() && rings.get(0) >= maxWidth) rings.remove(0);
        if (rings.isEmpty() || rings.get(rings.size() - 1) >= maxWidth / count) rings.add(0f);
        postInvalidateOnAnimation();
    }
}
