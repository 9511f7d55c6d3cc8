/*
 * Shared helpers for the login and user-centre tests. They wrap TestBackend's screen lifecycle
 * (open, closeAll, comeBack), read the next started intent, reach views by id, and wait on toasts
 * and list sizes by idling the looper. post and newUser call the backend over plain HTTP, as a
 * second client would. Tests use them in a fixed order: open or follow a screen, act on it, then
 * wait with started, waitToast or waitItems before asserting.
 */
package com.norretix.seato.login

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norretix.seato.TestBackend
import com.norretix.seato.app.BaseApplication
import com.norretix.seato.manager.AppManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Helpers of the login and user-centre tests: screens opened here are closed again by [closeAll]. */
object Screens {

    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * A fresh AppManager for this test's application, as in a new process: the one a former test
     * made holds that test's application, whose WeChat handle starts screens this test never sees.
     */
    fun freshAppManager() {
        // The private static field is set to null through reflection, so the getInstance call
        // below builds a new instance.
        AppManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AppManager.getInstance().init(app as BaseApplication)
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = TestBackend.open(cls, intent)

    /** Leaves [activity] and comes back to it, as when a screen above it closes. */
    fun comeBack(activity: Activity) {
        // The activity passes through pause and resume, so whatever the screen reloads on resume
        // runs again.
        TestBackend.screen(activity).pause().resume()
    }

    /** The next screen the app starts, once it has started one. */
    fun started(): Intent {
        TestBackend.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        // The peek only waits; nextStartedActivity then removes the intent, so the next started()
        // returns the screen started after this one.
        return shadowOf(app).nextStartedActivity ?: throw AssertionError("no screen started")
    }

    /** Opens the next screen the app starts, which must be a [cls]. */
    fun <T : Activity> follow(cls: Class<T>): T {
        val intent = started()
        assertEquals(cls.name, intent.component?.className)
        return open(cls, intent)
    }

    fun closeAll() = TestBackend.closeAll()

    /**
     * The !! turns a missing id into an immediate NullPointerException.
     */
    fun <T : View> view(activity: Activity, id: Int): T = activity.findViewById(id)!!

    fun type(activity: Activity, id: Int, text: String) = view<EditText>(activity, id).setText(text)

    fun text(activity: Activity, id: Int) = view<TextView>(activity, id).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The view of a list's item at [position], the list laid out first. */
    fun item(list: RecyclerView, position: Int): View {
        // The list is measured and laid out at a fixed 1080 by 4000 size because RecyclerView
        // creates view holders only on layout. Without this step, findViewHolderForAdapterPosition
        // returns null. A position outside the laid-out area still fails on the !!.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Clicks the link (the first ClickableSpan) in a text view. */
    fun clickLink(view: TextView) = (view.text as Spanned).getSpans(0, view.text.length, ClickableSpan::class.java)[0].onClick(view)

    /** Waits until the list has been given [count] items. */
    fun waitItems(list: RecyclerView, count: Int) {
        TestBackend.idleUntil { list.adapter?.itemCount == count }
        assertEquals(count, list.adapter?.itemCount)
    }

    fun waitToast(text: String) {
        // The wait and the assert compare the same text; the assert reports the toast actually
        // shown when the wait gives up.
        TestBackend.idleUntil { toast() == text }
        assertEquals(text, toast())
    }

    /** Calls the backend as another party would (data of the envelope). */
    fun post(path: String, token: String, vararg fields: Pair<String, String>): JSONObject {
        // Only the values are URL-encoded, not the names. For example, "telephone" to "135 1"
        // becomes "telephone=135+1".
        val form = fields.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }
        // The token always goes in the query string, so an empty token still sends "?token=".
        val connection = URL(TestBackend.server.baseUrl() + path + "?token=" + token).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(form.toByteArray()) }
        // The whole body is read as UTF-8 and parsed as one JSON object. HttpURLConnection throws
        // from inputStream on an error status.
        return JSONObject(connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
    }

    /** Registers [mobile] at the backend and signs it in as the app does; its token. */
    fun newUser(mobile: String): String {
        // Registration is skipped for a number the server already knows, so calling newUser twice
        // for one mobile only logs in again.
        if (!TestBackend.server.isRegistered(mobile)) {
            post("register/send-tel", "", "telephone" to mobile)
            // send-tel comes first so lastSmsCode has a code for this mobile to register with.
            post("register/in", "", "telephone" to mobile, "code" to TestBackend.server.lastSmsCode(mobile), "type" to "1")
        }
        return TestBackend.login(mobile).token
    }
}
