/*
 * Helpers for status bar height, request nonce and sign, countdown text and shareable file Uris;
 * none keeps state between calls.
 */
package com.norretix.seato.util

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import java.io.File
import java.util.Locale
import java.util.UUID

object TimeUtils {

    /** Height of the system status bar in px, 0 if the platform does not define it. */
    val statusBarHeight: Int
        get() {
            val res = Resources.getSystem()
            // The id is looked up by name on each read and never cached.
            val id = res.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) res.getDimensionPixelSize(id) else 0
        }

    /** A fresh random string (32 hex digits) to go with a signed request. */
    fun createNonce(): String = UUID.randomUUID().toString().replace("-", "")

    /**
     * Request sign: MD5 (HashUtil.digest) of the action, mobile, nonce and seconds timestamp
     * joined with "&", e.g. "register&13800000000&<nonce>&1700000000".
     */
    fun createSign(action: String, mobile: String, nonce: String, timestamp: Long): String =
            HashUtil.digest(listOf(action, mobile, nonce, timestamp.toString()).joinToString("&"))

    /** A remaining time in seconds as "HH:mm:ss", with a "N天" prefix from one day up; below 0 shows 0. */
    fun formatCountDown(seconds: Long): String {
        // Negative input shows as 00:00:00.
        val s = if (seconds < 0) 0 else seconds
        // Hours wrap at 24 because whole days move into the prefix: 90061 s gives 1天01:01:01, and
        // 3661 s gives 01:01:01.
        val time = String.format(Locale.US, "%02d:%02d:%02d", s / 3600 % 24, s / 60 % 60, s % 60)
        return if (s >= 86400) "${s / 86400}天$time" else time
    }

    /** A Uri another app can open for the file: a FileProvider content Uri from N on. */
    fun getFileUri(context: Context, path: String): Uri {
        val file = File(path)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            // getUriForFile throws IllegalArgumentException unless a provider with authority
            // <package>.fileprovider is declared and its paths cover the file.
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        else Uri.fromFile(file)
    }
}
