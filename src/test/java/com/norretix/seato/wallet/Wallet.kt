/*
 * Shared helpers for the wallet tests. They call the backend over HTTP, register and sign in
 * accounts, open started screens, lay out list rows, and pass results between screens. The test
 * classes import these members one by one, combining api and newAccount to add data and open,
 * next, listed and back to drive screens.
 */
package com.norretix.seato.wallet

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.TestBackend
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Small helpers of the wallet tests: the backend's own answers, new accounts, screens and rows. */
object Wallet {

    /** Calls the backend as [token]'s app would; answers the whole envelope. */
    fun api(path: String, token: String, form: String = "", get: Boolean = false): JSONObject {
        // The token is always URL-encoded, but the form is used exactly as given, so callers must
        // pass values that are already safe. For GET the form goes into the query; for POST it
        // goes into the body.
        val url = TestBackend.server.baseUrl() + path + "?token=" + URLEncoder.encode(token, "UTF-8") + if (get) "&$form" else ""
        val connection = URL(url).openConnection() as HttpURLConnection
        if (!get) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(form.toByteArray()) }
        }
        // HttpURLConnection throws here on an error status, so a failed call fails the test.
        return JSONObject(connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
    }

    /** Registers [mobile] (once), signs it in as the app does and answers its token. */
    fun newAccount(mobile: String, payPassword: String? = null): String {
        // Registers only on the first call for a mobile, with the code the server recorded for the
        // send.
        if (!TestBackend.server.isRegistered(mobile)) {
            api("register/send-tel", "", "telephone=$mobile")
            api("register/in", "", "telephone=$mobile&code=${TestBackend.server.lastSmsCode(mobile)}")
        }
        val token = TestBackend.login(mobile).token
        // Sets a pay password only when one is given.
        payPassword?.let { api("users/set/create-account-pwd", token, "password=$it") }
        return token
    }

    /**
     * setClass points the intent at type whatever component it had before.
     */
    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()): T =
        TestBackend.open(type, intent.setClass(RuntimeEnvironment.getApplication(), type))

    /** The next screen started, opened from its intent. */
    fun <T : Activity> next(type: Class<T>): T {
        // Each call takes the next started intent from Robolectric's queue, so the order of calls
        // must follow the order of starts.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        check(intent.component?.className == type.name) { "started ${intent.component?.className}" }
        return open(type, intent)
    }

    /** The row views of a list, laid out. */
    fun rows(list: RecyclerView): List<View> {
        // Width is fixed at 1080 and height may grow to 20000, so every row gets laid out; e.g.
        // 100 rows of 150 px take 15000 and all become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The rows of the screen's list once it has loaded. */
    fun listed(activity: Activity): List<View> {
        val list = activity.v<RecyclerView>(R.id.mLvDisplay)
        // Waits for an adapter and for refreshing to stop; a screen without the refresh layout
        // counts as not refreshing.
        TestBackend.idleUntil { list.adapter != null && activity.findViewById<SwipeRefreshLayout>(R.id.mLayoutRefresh)?.isRefreshing != true }
        return rows(list)
    }

    /**
     * Hands [from]'s result to [to], as the system does when [from] finishes. Robolectric finds the
     * request code by the intent alone; where one screen opened itself again, give [requestCode].
     */
    fun back(from: Activity, to: Activity, requestCode: Int? = null) {
        if (requestCode == null) return shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        // onActivityResult is protected, so it is reached by reflection; invoke still runs the
        // subclass's override.
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(to, requestCode, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }

    /**
     * The !! makes a missing id fail at once, at the lookup.
     */
    fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!
    fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    fun <T : View> Dialog.v(id: Int): T = findViewById<T>(id)!!
    fun text(view: View, id: Int) = view.v<TextView>(id).text.toString()
    fun text(activity: Activity, id: Int) = activity.v<TextView>(id).text.toString()

    /**
     * Null when no toast has been shown since the last reset.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
