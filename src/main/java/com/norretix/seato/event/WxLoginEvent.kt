package com.norretix.seato.event

/**
 * Carries a result code with a non-null access token and openId.
 */
class WxLoginEvent(val resultCode: Int, val accessToken: String, val openId: String)
