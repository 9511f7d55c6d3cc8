/*
 * Sends shares and login requests to WeChat and QQ through the SDK objects held by AppManager.
 * Each WeChat method first checks that WeChat is installed. If it is not, the method shows a
 * toast, dismisses the caller's LoadingDialog and returns; otherwise it hands a request to mWxApi
 * and leaves the dialog open. QQ login outcomes go out as QqLoginEvent on the default EventBus,
 * and nothing in this class receives WeChat's reply.
 */
package com.norretix.seato.manager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v7.app.AppCompatActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.norretix.seato.R
import com.norretix.seato.config.AppConfig
import com.norretix.seato.event.QqLoginEvent
import com.norretix.seato.ui.dialog.LoadingDialog
import com.norretix.seato.util.ToastUtil
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.ByteArrayOutputStream

class WeChatShare private constructor() {
    companion object {
        @Volatile
        private var instance: WeChatShare? = null

        @Synchronized
        fun getInstance(): WeChatShare {
            if (instance == null) {
                instance = WeChatShare()
            }
            return instance!!
        }
    }

    /**
     * Encodes the bitmap as PNG, where the quality value has no effect. When isRecycle is true the
     * bitmap is recycled, so the caller must not use it afterwards.
     */
    private fun compressThumb(thumb: Bitmap, isRecycle: Boolean): ByteArray {
        val baos = ByteArrayOutputStream()
        thumb.compress(Bitmap.CompressFormat.PNG, 100, baos)

        if (isRecycle) {
            thumb.recycle()
        }

        val result = baos.toByteArray()
        // The bytes are already copied into result, and closing a ByteArrayOutputStream has no
        // effect.
        try {
            baos.close()
        } catch (e: Exception) {
        }

        return result
    }

    /**
     * Builds a request id from the type and the current time in milliseconds, giving "webpage"
     * followed by the millisecond digits; with a null type only the digits are used.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * 分享微信小程序
     */
    fun shareMiniProgram(dialog: LoadingDialog, title: String, content: String, path: String, url: String, logo: Int) {
        val msgApi = AppManager.getInstance().mWxApi
        // 检验是否安装微信
        if (!msgApi.isWXAppInstalled) {
            ToastUtil.showToast(AppManager.getInstance().mContext, AppManager.getInstance().mContext.getString(R.string.no_install_wx))
            dialog.dismiss()
            return
        } else {
            val miniProgramObj = WXMiniProgramObject()
            miniProgramObj.webpageUrl = url
            miniProgramObj.miniprogramType = 0
            miniProgramObj.userName = AppConfig.miniProgramId // 小程序id
            miniProgramObj.path = path            //小程序页面路径
            val msg = WXMediaMessage(miniProgramObj)
            msg.title = title                    // 小程序消息title
            msg.description = content               // 小程序消息desc

            // The logo is decoded at full size, unlike shareWebpage, which scales it to 150 by
            // 150; compressThumb recycles it after encoding.
            val thumbBmp = BitmapFactory.decodeResource(AppManager.getInstance().mContext.getResources(), logo)
            msg.thumbData = compressThumb(thumbBmp, true) // 小程序消息封面图片

            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("miniProgram")
            req.message = msg
            // Mini program cards always go to a chat, because this method has no timeline option.
            req.scene = SendMessageToWX.Req.WXSceneSession  // 分享到会话

            msgApi.sendReq(req)
        }
    }


    /**
     * 分享微信网页
     */
    fun shareWebpage(dialog: LoadingDialog, title: String, content: String, url: String, isTimeline: Boolean) {
        val msgApi = AppManager.getInstance().mWxApi
        // 检验是否安装微信
        if (!msgApi.isWXAppInstalled) {
            ToastUtil.showToast(AppManager.getInstance().mContext, AppManager.getInstance().mContext.getString(R.string.no_install_wx))
            dialog.dismiss()
            return
        } else {
            val webpage = WXWebpageObject()
            webpage.webpageUrl = url
            val msg = WXMediaMessage(webpage)
            msg.title = title
            msg.description = content
            val thumb = BitmapFactory.decodeResource(AppManager.getInstance().mContext.getResources(), R.mipmap.icon)
            // 缩放为150 x 150的缩略图
            val bmp = Bitmap.createScaledBitmap(thumb, 150, 150, true)

            msg.thumbData = compressThumb(bmp, true)
            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("webpage")
            req.message = msg
            // isTimeline picks the timeline scene; false sends the page to a chat.
            req.scene = if (isTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession

            msgApi.sendReq(req)
        }
    }


    /**
     * QQ登录
     */
    fun loginWithQq(activity: AppCompatActivity) {
        // When the stored session is still valid, no login screen opens and a code-0 event is
        // posted at once with the stored token and openId.
        if (!AppManager.getInstance().mTencent.isSessionValid()) {
            AppManager.getInstance().mTencent.login(activity, "all", QqAuthListener())
        } else {
            EventBus.getDefault().post(QqLoginEvent(0, AppManager.getInstance().mTencent.accessToken, AppManager.getInstance().mTencent.openId))
        }
    }

    /**
     * qq 授权监听
     */
    class QqAuthListener : IUiListener {
        override fun onCancel() {
            EventBus.getDefault().post(QqLoginEvent(1, "", ""))
        }

        override fun onError(error: UiError?) {
            EventBus.getDefault().post(QqLoginEvent(2, "", ""))
        }

        override fun onComplete(response: Any?) {
            val json = response as JSONObject
            val token = json.optString("access_token")
            // optString returns an empty string for a missing key, so a success event can still
            // carry an empty token or openId.
            val openId = json.optString("openid")
            EventBus.getDefault().post(QqLoginEvent(0, token, openId))
        }
    }

    /**
     * 微信登录
     */
    fun loginWithWx(dialog: LoadingDialog) {
        // Only starts the WeChat authorization; on success the dialog stays open and the result
        // comes back somewhere other than this method.
        val wxApi = AppManager.getInstance().mWxApi

        // 检验是否安装微信
        if (!wxApi.isWXAppInstalled) {
            ToastUtil.showToast(AppManager.getInstance().mContext, AppManager.getInstance().mContext.getString(R.string.no_install_wx))
            dialog.dismiss()
            return
        } else {
            val req = SendAuth.Req()
            // snsapi_userinfo requests access to the user's profile, and state is a fixed string
            // sent with the request.
            req.scope = "snsapi_userinfo"
            req.state = "yshh_seato_wx_login"
            wxApi.sendReq(req)
        }
    }

}
