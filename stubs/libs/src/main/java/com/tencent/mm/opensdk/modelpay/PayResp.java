/*
 * Stand-in for the WeChat open SDK: WeChat's answer to a payment.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class PayResp extends BaseResp {
}
