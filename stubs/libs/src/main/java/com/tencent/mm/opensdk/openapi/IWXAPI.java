/*
 * Stand-in for the WeChat open SDK (sign-in, share and pay hand over to the WeChat app, which can't
 * run here): the handle the app talks to WeChat through.
 */
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {
}
