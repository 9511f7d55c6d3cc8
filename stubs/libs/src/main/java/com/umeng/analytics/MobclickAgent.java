/*
 * Stand-in for the Umeng analytics SDK (an outside analytics service): page and session calls are
 * taken and reported nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public enum EScenarioType {
        E_UM_NORMAL;

        public int toValue() {
            return ordinal();
        }
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
