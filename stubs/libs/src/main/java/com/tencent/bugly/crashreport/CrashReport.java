/*
 * Stand-in for the Bugly crash-report SDK (an outside service that uploads crashes to its server):
 * set-up is taken and nothing is sent.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
