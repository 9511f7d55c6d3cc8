/*
 * Stand-in for the WeChat open SDK (sign-in, share and pay hand over to the WeChat app, which can't
 * run here): the handle the app talks to WeChat through.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean isWXAppInstalled();

    /** Hands the request to WeChat, which answers by starting the app's wxapi callback activity. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the callback activity's intent and passes it to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
