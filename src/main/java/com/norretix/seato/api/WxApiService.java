package com.norretix.seato.api;

/**
 * WeChat open-platform API on HttpManager's wxApiUrl. No request is declared yet.
 */
public interface WxApiService {
}
