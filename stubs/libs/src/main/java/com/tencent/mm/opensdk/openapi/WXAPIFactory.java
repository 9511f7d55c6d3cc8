/*
 * Stand-in for the WeChat open SDK (sign-in, share and pay hand over to the WeChat app, which can't
 * run here): makes the app's WeChat handle.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
        };
    }
}
