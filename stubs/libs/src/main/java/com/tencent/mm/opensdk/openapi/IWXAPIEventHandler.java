/*
 * Stand-in for the WeChat open SDK: what the app's wxapi callback activities implement to get
 * WeChat's answer.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
