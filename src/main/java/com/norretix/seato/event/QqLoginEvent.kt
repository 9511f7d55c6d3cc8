/*
 * Event holding a QQ result code, access token and open id.
 */
package com.norretix.seato.event

class QqLoginEvent(val resultCode: Int, val accessToken: String, val openId: String)
