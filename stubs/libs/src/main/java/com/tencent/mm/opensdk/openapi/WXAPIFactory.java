/*
 * Stand-in for the WeChat open SDK (sign-in, share and pay hand over to the WeChat app, which can't
 * run here): makes the app's WeChat handle. This handle plays the WeChat app's part: it answers
 * each request by starting the app's own <package>.wxapi.WXEntryActivity (sign-in, share) or
 * WXPayEntryActivity (pay) with the response, as WeChat does. Sign-in hands back a fresh code that
 * names the device's WeChat user ("<user>.<nonce>", which the backend stand-in reads in place of
 * asking WeChat) and share reports success; pay answers cancelled unless a test has set the next
 * result.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public final class WXAPIFactory {

    private static final String TYPE = "_wx_type";
    private static final String ERR_CODE = "_wx_err_code";
    private static final String CODE = "_wx_code";
    private static final int AUTH = 1;
    private static final int SHARE = 2;
    private static final int PAY = 5;

    private static Integer nextPayResult;

    private WXAPIFactory() {
    }

    /**
     * appId and checkSignature are ignored here, unlike the SDK.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WeChat(context.getApplicationContext());
    }

    /** Test hook: the errCode the next WeChat payment answers with (0 paid, -1 failed, -2 cancelled). */
    public static synchronized void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    private static synchronized int takePayResult() {
        int result = nextPayResult == null ? BaseResp.ErrCode.ERR_USER_CANCEL : nextPayResult;
        nextPayResult = null;
        return result;
    }

    private static final class WeChat implements IWXAPI {
        private final Context context;
        /** The WeChat user signed in on this device. */
        private final String user = UUID.randomUUID().toString().replace("-", "");

        WeChat(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true here; the SDK reports whether the WeChat app is really installed.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String callback = context.getPackageName() + ".wxapi.WXEntryActivity";
            if (req instanceof SendAuth.Req) {
                intent.putExtra(TYPE, AUTH).putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK)
                        .putExtra(CODE, user + "." + UUID.randomUUID().toString().replace("-", ""));
            } else if (req instanceof SendMessageToWX.Req) {
                intent.putExtra(TYPE, SHARE).putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
            } else if (req instanceof PayReq) {
                intent.putExtra(TYPE, PAY).putExtra(ERR_CODE, takePayResult());
                callback = context.getPackageName() + ".wxapi.WXPayEntryActivity";
            } else {
                // Any other request type is refused here without starting an activity, where the
                // SDK would pass it on to WeChat.
                return false;
            }
            context.startActivity(intent.setClassName(context, callback));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp;
            switch (intent.getIntExtra(TYPE, 0)) {
                case AUTH:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(CODE);
                    resp = auth;
                    break;
                case SHARE:
                    resp = new SendMessageToWX.Resp();
                    break;
                case PAY:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
