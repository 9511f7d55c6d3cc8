/*
 * Payment counterpart of the sign-in entry: the launch intent goes to the shared WeChat API, and
 * the activity finishes after posting one WxPayEvent, or at once if the intent is unhandled.
 */
package com.norretix.seato.wxapi

import android.app.Activity
import android.os.Bundle
import com.norretix.seato.event.WxPayEvent
import com.norretix.seato.manager.AppManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * WeChat starts this with the outcome of a WeChat Pay payment, posted as WxPayEvent: 0 paid,
 * 1 failed, 2 cancelled.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!AppManager.getInstance().mWxApi.handleIntent(intent, this)) finish()
    }

    override fun onResp(resp: BaseResp) {
        val code = when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> 0
            // Cancellation is 2 here but 1 in WxCodeEvent and WxShareEvent, so subscribers must
            // not share one mapping.
            BaseResp.ErrCode.ERR_USER_CANCEL -> 2
            else -> 1
        }
        EventBus.getDefault().post(WxPayEvent(code))
        finish()
    }
}
