/*
 * Hex MD5 digests of strings, as used by TimeUtils.createSign; masking with 0xff prints byte -1 as
 * "ff", not "ffffffff".
 */
package com.norretix.seato.util

import java.security.MessageDigest

object HashUtil {

    /** MD5 of the UTF-8 bytes, as 32 lower-case hex digits. */
    fun digest(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
                    .joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
