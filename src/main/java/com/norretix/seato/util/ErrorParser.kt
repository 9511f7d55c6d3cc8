/*
 * Maps request failures to a display message and a status code, telling HTTP errors, I/O failures
 * and anything else apart.
 */
package com.norretix.seato.util

import retrofit2.HttpException
import java.io.IOException

/**
 * Turns a failed request's Throwable into the text and HTTP code that BaseView.showError shows.
 */
object ErrorParser {
    /**
     * An HttpException with a blank reason phrase gives e.g. "HTTP 404"; timeouts and lost
     * connections are IOExceptions and get the fixed network text.
     */
    fun parseMessage(t: Throwable): String = when (t) {
        is HttpException -> t.message().takeUnless { it.isNullOrBlank() } ?: "HTTP ${t.code()}"
        is IOException -> "Network error, please try again"
        else -> t.message ?: t.toString()
    }

    /** The HTTP status code, or -1 when the request failed without an HTTP response. */
    fun parseCode(t: Throwable): Int = if (t is HttpException) t.code() else -1
}
