package com.norretix.seato.event

/**
 * Result of a WeChat share: errCode 0 shared, 1 cancelled, other values failed.
 */
class WxShareEvent(val errCode: Int)
