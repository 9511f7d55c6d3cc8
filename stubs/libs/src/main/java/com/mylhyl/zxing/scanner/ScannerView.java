/*
 * Stand-in for the mylhyl zxing scanner view (not served; it decodes camera frames, and this
 * machine has no camera). It draws the viewfinder (shaded surround, frame corners, laser line, tip
 * text) and decodes the text a caller hands to scan(text), as if read from a QR code: the listener
 * gets zxing's Result and ParsedResult for it. Like the real view, it reads while resumed, stops
 * after each result, and reads again after restartPreviewAfterDelay.
 */
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

import java.nio.charset.StandardCharsets;

public class ScannerView extends FrameLayout {

    private final TextView tip;
    private final Paint paint = new Paint();
    private ScannerOptions options = new ScannerOptions.Builder().build();
    private OnScannerCompletionListener listener;
    private boolean reading;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        tip = new TextView(context);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        setScannerOptions(options);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    public void setScannerOptions(ScannerOptions options) {
        this.options = options;
        tip.setText(options.tipText);
        tip.setTextColor(options.tipTextColor);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.tipTextSize);
        invalidate();
    }

    public void onResume() {
        reading = true;
    }

    public void onPause() {
        reading = false;
    }

    public void restartPreviewAfterDelay(long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                reading = true;
            }
        }, delayMillis);
    }

    /** Reads text as the content of a QR code in view; false when the scanner is not reading. */
    public boolean scan(String text) {
        if (!reading || listener == null) {
            return false;
        }
        reading = false;
        // The result carries no result points here, whereas a result decoded by zxing from a QR
        // code carries its finder pattern points.
        Result result = new Result(text, text.getBytes(StandardCharsets.UTF_8), null, BarcodeFormat.QR_CODE);
        listener.onScannerCompletion(result, ResultParser.parseResult(result), null);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        int corner = side / 10;
        int stroke = Math.max(2, side / 60);
        paint.setColor(options.frameOutsideColor);
        canvas.drawRect(0, 0, getWidth(), top, paint);
        canvas.drawRect(0, top + side, getWidth(), getHeight(), paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, getWidth(), top + side, paint);
        paint.setColor(options.frameCornerColor);
        for (int x : new int[]{left, left + side - corner}) {
            for (int y : new int[]{top, top + side - stroke}) {
                canvas.drawRect(x, y, x + corner, y + stroke, paint);
            }
        }
        for (int x : new int[]{left, left + side - stroke}) {
            for (int y : new int[]{top, top + side - corner}) {
                canvas.drawRect(x, y, x + stroke, y + corner, paint);
            }
        }
        paint.setColor(options.laserLineColor);
        // The laser line stays fixed across the middle of the frame, unlike the library's, which
        // sweeps up and down.
        canvas.drawRect(left + corner, top + side / 2f, left + side - corner, top + side / 2f + stroke, paint);
    }
}
