/*
 * Stand-in for the Umeng analytics SDK (an outside analytics service): set-up takes the app's
 * settings and reports nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
