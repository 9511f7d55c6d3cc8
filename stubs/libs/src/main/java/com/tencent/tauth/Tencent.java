/*
 * Stand-in for the QQ open SDK (QQ sign-in hands over to the QQ app, which can't run here). It plays
 * the QQ app's part: login() signs the device's QQ user in and hands the listener a JSON object with
 * a fresh access_token and the user's openid, on the main thread, as QQ does once its page returns.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private final String appId;
    /** The QQ user signed in on this device, as QQ reports it to this app. */
    private final String openId = fresh();
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Results come straight to the listener given to login(), so no activity result is QQ's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        // Only checks that login has delivered a token; the SDK also treats a token past its
        // expires_in as invalid.
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * activity and scope are ignored here and no QQ page is opened.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String token = fresh();
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0).put("openid", openId).put("access_token", token).put("expires_in", 7776000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                accessToken = token;
                listener.onComplete(response);
            }
        });
        return 0;
    }

    private static String fresh() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
