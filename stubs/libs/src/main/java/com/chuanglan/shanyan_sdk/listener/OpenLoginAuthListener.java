/*
 * Stand-in for the ShanYan one-key login SDK: told when the one-key login page opened (1000) or could not open.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {

    void getOpenLoginAuthStatus(int code, String result);
}
