/*
 * Debug logging under a caller-chosen tag, gated by Logger's enabled flag.
 */
package com.norretix.seato.util

import android.util.Log

/**
 * 日志工具
 */
object LogUtil {

    val logger = Logger

    fun log(tag: String, msg: String) {
        if (Logger.enabled) Log.d(tag, msg)
    }
}
