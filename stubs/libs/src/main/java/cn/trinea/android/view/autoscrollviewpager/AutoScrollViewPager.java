/*
 * Stand-in for AutoScrollViewPager (cn.trinea, not served on Maven Central): a ViewPager that, once
 * started, moves to the next page every interval on a Handler (wrapping to the first page after the
 * last). The duration factor slows the page-change animation of those automatic steps only.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Touching the pager does not pause the automatic steps here, whereas the real pager by default
 * stops them while a finger is down and starts them again on release.
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    private double durationFactor = 1.0;
    private boolean autoStep;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                autoStep = true;
                setCurrentItem((getCurrentItem() + 1) % count, true);
                autoStep = false;
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(context, t -> (t - 1) * (t - 1) * (t - 1) * (t - 1) * (t - 1) + 1) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, autoStep ? (int) (duration * durationFactor) : duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            // the pager keeps its own scroller: automatic steps animate at the normal speed
        }
    }

    public void startAutoScroll(int delayTimeInMills) {
        handler.removeCallbacks(step);
        handler.postDelayed(step, delayTimeInMills);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(step);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setAutoScrollDurationFactor(double factor) {
        this.durationFactor = factor;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
