/*
 * Shows a web page in the app, with a progress bar and a title bar. The URL comes in as an intent
 * extra set by launch. initView configures the WebView and then loads that URL with the login
 * token appended. A chrome client updates the progress bar and the title from page events, and
 * UrlOverrideClient keeps http links in this view. Back presses step through the WebView history
 * before the screen closes.
 */
package com.norretix.seato.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.norretix.seato.R
import com.norretix.seato.manager.AppManager
import com.norretix.seato.ui.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    // Read on first use, so the intent must carry the "url" extra before initView runs.
    private val url by lazy { intent.getStringExtra("url") }
    // Filled in onReceivedTitle and keyed by the page URL with its fragment removed.
    private val pageTitles = mutableMapOf<String, String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView() {
        with(mWvDisplay) {
            with(settings) {
                javaScriptEnabled = true
                setCacheMode(WebSettings.LOAD_NO_CACHE)
                useWideViewPort = true
                loadWithOverviewMode = true
                javaScriptCanOpenWindowsAutomatically = true
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // The bar is hidden only at 100 and shown again for any lower value, such as
                    // when the next page starts loading.
                    if (newProgress == 100) {
                        mPbProgress.visibility = View.INVISIBLE
                    } else {
                        mPbProgress.visibility = View.VISIBLE
                        mPbProgress.progress = newProgress
                    }
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // Cuts everything from the first '#' to the end, so "a/b#top" and "a/b#end"
                    // share the key "a/b".
                    val key = view?.url?.replace(Regex("#(.*)?"), "")
                    val builtTitle = when {
                        // A blank title, or one that starts with "http", becomes empty, and the
                        // app name is shown in its place.
                        title.isNullOrBlank() -> ""
                        title.startsWith("http") -> ""
                        else -> title
                    }
                    key?.let { pageTitles[it] = builtTitle }
                    mTvTitle.text = if (builtTitle.isBlank()) getString(R.string.app_name) else builtTitle
                }
            }
            webViewClient = UrlOverrideClient()
        }
        // The separator depends on whether a query already exists: "x?a=1" becomes
        // "x?a=1&token=T", and "x" becomes "x?token=T"; with no login entity the token text is
        // "null".
        mWvDisplay.loadUrl("$url${if (url.contains("?")) "&" else "?"}token=${AppManager.getInstance().loginEntity?.token}")
    }

    private fun goBackOrFinish() {
        // Back navigation goes through the page history first and closes the screen only when
        // there is nothing to go back to.
        if (mWvDisplay.canGoBack()) {
            mWvDisplay.goBack()
        } else {
            finish()
        }
    }

    fun onBackClick(v: View) {
        goBackOrFinish()
    }

    override fun onBackPressed() {
        goBackOrFinish()
    }

    companion object {
        fun launch(context: Context, url: String) {
            context.startActivity(Intent(context, WebActivity::class.java).putExtra("url", url))
        }

        fun launch(activity: AppCompatActivity, url: String) {
            activity.startActivity(Intent(activity, WebActivity::class.java).putExtra("url", url))
        }
    }
}
