package com.norretix.seato.event

/**
 * Result of a WeChat payment: code 0 paid, 1 failed, other values cancelled.
 */
class WxPayEvent(val code: Int)
