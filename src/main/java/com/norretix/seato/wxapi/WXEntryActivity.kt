/*
 * Has no screen of its own: the launch intent goes to the shared WeChat API object, and the
 * activity finishes at once when the intent is not handled, or after onResp has posted exactly one
 * EventBus event.
 */
package com.norretix.seato.wxapi

import android.app.Activity
import android.os.Bundle
import com.norretix.seato.event.WxCodeEvent
import com.norretix.seato.event.WxShareEvent
import com.norretix.seato.manager.AppManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * WeChat starts this with its answer to a sign-in (WxCodeEvent) or a share (WxShareEvent). Both
 * events carry 0 for success, 1 for cancelled and 2 for any other failure.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!AppManager.getInstance().mWxApi.handleIntent(intent, this)) finish()
    }

    override fun onResp(resp: BaseResp) {
        // All other errCodes become 2.
        val code = when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> 0
            BaseResp.ErrCode.ERR_USER_CANCEL -> 1
            else -> 2
        }
        if (resp is SendAuth.Resp) {
            // A null auth code is posted as an empty string, so subscribers check the status
            // before using the code.
            EventBus.getDefault().post(WxCodeEvent(code, resp.code ?: ""))
        } else {
            EventBus.getDefault().post(WxShareEvent(code))
        }
        finish()
    }
}
