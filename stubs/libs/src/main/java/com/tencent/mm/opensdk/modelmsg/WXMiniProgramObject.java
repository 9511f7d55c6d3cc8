/*
 * Stand-in for the WeChat open SDK: a shared mini program page.
 */
package com.tencent.mm.opensdk.modelmsg;

public final class WXMiniProgramObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
    public int miniprogramType;
    public String userName;
    public String path;
}
