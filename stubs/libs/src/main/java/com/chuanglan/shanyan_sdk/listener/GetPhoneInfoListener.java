/*
 * Stand-in for the ShanYan one-key login SDK: told when the phone number of the SIM was fetched in advance (1022) or not.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {

    void getPhoneInfoStatus(int code, String result);
}
