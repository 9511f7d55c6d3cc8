/*
 * Event pairing a WeChat error code with a returned code string.
 */
package com.norretix.seato.event

class WxCodeEvent(val errCode: Int, val code: String)
