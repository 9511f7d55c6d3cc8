/*
 * Debug logging under one fixed tag; only init turns output on, and nothing turns it off again.
 */
package com.norretix.seato.util

import android.util.Log

/**
 * 应用日志，init 之后才输出
 */
object Logger {

    private const val TAG = "Seato"

    var enabled = false
        private set

    fun init() {
        enabled = true
    }

    fun log(msg: String) {
        if (enabled) Log.d(TAG, msg)
    }
}
