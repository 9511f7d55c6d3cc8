/*
 * Stand-in for the ShanYan one-key login SDK: told when one-key login ended: 1000 with {"token": ...}, or another code.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {

    void getOneKeyLoginStatus(int code, String result);
}
