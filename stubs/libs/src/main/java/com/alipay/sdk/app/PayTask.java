/*
 * Stand-in for the Alipay SDK (payment hands over to the Alipay app, which can't run here): a
 * payment answers "6001" (the user cancelled), so nothing is ever paid, unless a test has set the
 * next result with setNextResult.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> nextResult;

    /**
     * The activity is ignored here, whereas the real PayTask uses it to hand the payment over to
     * the Alipay app.
     */
    public PayTask(Activity activity) {
    }

    /** Test hook: the result map (resultStatus, result, memo) the next payment answers with. */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result;
    }

    /** The real call blocks until the Alipay app returns, so the app runs it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            Map<String, String> result = nextResult;
            nextResult = null;
            if (result != null) {
                return result;
            }
        }
        Map<String, String> cancelled = new HashMap<>();
        cancelled.put("resultStatus", "6001");
        cancelled.put("result", "");
        cancelled.put("memo", "用户取消");
        return cancelled;
    }
}
