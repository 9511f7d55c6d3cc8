/*
 * Stand-in for the WeChat open SDK: the message a share carries.
 */
package com.tencent.mm.opensdk.modelmsg;

public final class WXMediaMessage {

    /** What the message shows: a web page or a mini program. */
    public interface IMediaObject {
    }

    /**
     * Final here, so only the constructor sets it; in the SDK this field can be reassigned.
     */
    public final IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
