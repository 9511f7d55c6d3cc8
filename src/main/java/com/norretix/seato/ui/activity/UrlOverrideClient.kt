/*
 * Keeps links whose URL starts with "http" loading inside the same WebView; any other link gets
 * the default handling.
 */
package com.norretix.seato.ui.activity

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class UrlOverrideClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return when {
            // A null request turns into the text "null", so it falls through to false.
            request?.url.toString().startsWith("http")
                || request?.url.toString().startsWith("https") -> {
                view?.loadUrl(request?.url.toString())
                true
            }
            else -> false
        }
    }
}
