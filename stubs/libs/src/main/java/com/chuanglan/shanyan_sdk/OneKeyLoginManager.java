/*
 * Stand-in for the ShanYan one-key login SDK (the carrier confirms the phone number of the SIM in
 * the device, which this machine lacks). The SIM's number comes from the system property
 * seato.sim.mobile: when it is set, the login page opens (1000) and signs in at once, handing back the
 * carrier's token for that number (1000, {"token": ...}) and closes; when it is unset, the page can't open
 * and the app falls back to its own login screen. The carrier's token is the system property
 * seato.sim.token (the backend stand-in's issueFlashToken plays the carrier); without it the token is one
 * the backend doesn't know. Answers come on the main thread, as the SDK's do.
 */
package com.chuanglan.shanyan_sdk;

import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;

import java.util.UUID;

public final class OneKeyLoginManager {

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private static final int SUCCESS = 1000;
    private static final int PHONE_INFO_READY = 1022;
    private static final int NO_SIM = 1023;

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final String mobile = simMobile();
        post(new Runnable() {
            @Override
            public void run() {
                if (mobile.isEmpty()) {
                    listener.getPhoneInfoStatus(NO_SIM, "{\"message\":\"no SIM card\"}");
                } else {
                    listener.getPhoneInfoStatus(PHONE_INFO_READY, "{\"number\":\"" + masked(mobile) + "\"}");
                }
            }
        });
    }

    /**
     * finishOnLogin is ignored because this page always closes at once, whereas in the SDK false
     * keeps the page open until finishAuthActivity is called.
     */
    public void openLoginAuth(boolean finishOnLogin, final OpenLoginAuthListener openListener, final OneKeyLoginListener loginListener) {
        final String mobile = simMobile();
        post(new Runnable() {
            @Override
            public void run() {
                if (mobile.isEmpty()) {
                    openListener.getOpenLoginAuthStatus(NO_SIM, "{\"message\":\"no SIM card\"}");
                    return;
                }
                openListener.getOpenLoginAuthStatus(SUCCESS, "{\"number\":\"" + masked(mobile) + "\"}");
                String token = System.getProperty("seato.sim.token", UUID.randomUUID().toString().replace("-", ""));
                loginListener.getOneKeyLoginStatus(SUCCESS, "{\"token\":\"" + token + "\"}");
            }
        });
    }

    /** The stand-in's page signs in at once and closes itself, so nothing is left open to close. */
    public void finishAuthActivity() {
    }

    private static String simMobile() {
        return System.getProperty("seato.sim.mobile", "").trim();
    }

    private static String masked(String mobile) {
        return mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
