/*
 * Stand-in for StatusBarUtil (com.jaeger.library, not served): colours the status bar and picks
 * dark or light status bar icons through the window's own settings (colour from API 21, icon
 * shade from API 23; older systems keep their status bar).
 */
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    public static void setColor(Activity activity, int color) {
        // The colour is applied exactly as given, unlike the library's setColor, which blends it
        // with a default translucent black (alpha 112).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /** Lets the content run under the status bar, tinted black at statusBarAlpha (0 clear, 255 black). */
    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setColor(activity, Color.argb(statusBarAlpha, 0, 0, 0));
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (needOffsetView != null) {
                // This replaces the view's top padding with the status bar height, unlike the
                // library, which adds that height to the view's top margin once.
                needOffsetView.setPadding(needOffsetView.getPaddingLeft(), statusBarHeight(activity),
                        needOffsetView.getPaddingRight(), needOffsetView.getPaddingBottom());
            }
        }
    }

    /** Dark icons, for a light status bar. */
    public static void setLightMode(Activity activity) {
        setIconShade(activity, true);
    }

    /** Light icons, for a dark status bar. */
    public static void setDarkMode(Activity activity) {
        setIconShade(activity, false);
    }

    private static void setIconShade(Activity activity, boolean darkIcons) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static int statusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
    }
}
