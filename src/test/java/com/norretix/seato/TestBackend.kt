/*
 * Holds the one server and the screens the tests open. The server starts lazily on any free port
 * and puts its base URL in the seato.server property; helpers touch it first so the property is
 * set before app code reads it. open records every controller so closeAll can end it. login talks
 * to the server over plain HTTP, then places the result both in AppManager and in the preferences
 * the app reads at start.
 */
package com.norretix.seato

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.norretix.seato.config.PreferenceKeys
import com.norretix.seato.manager.AppManager
import com.norretix.seato.mvp.model.entity.LoginEntity
import com.norretix.seato.stub.server.SeatoServer
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** The backend stand-in for the tests: one server per run, HttpManager pointed at it before first use. */
object TestBackend {

    const val MOBILE = "13800000000"

    /**
     * Port 0 lets the system pick a free port; the lazy delegate makes it one instance for the
     * whole JVM, shared by all tests.
     */
    val server: SeatoServer by lazy {
        SeatoServer.start(0).also { System.setProperty("seato.server", it.baseUrl()) }
    }

    /**
     * Kept in open order: screen looks activities up here, and closeAll ends them in reverse and
     * then empties the list.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** Opens the screen [cls] as the system would; [closeAll] ends it again. */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get()

    /** The controller of a screen [open] opened. */
    fun screen(activity: Activity): ActivityController<*> = screens.single { it.get() === activity }

    /**
     * Ends what a test opened: the dialogs still showing (a destroyed screen leaves its dialogs up,
     * and their timers ticking), then the screens, last opened first. A window left behind is laid
     * out by a later frame, which can come while the next test is being set up, before it has an
     * application; a screen left open also still takes the EventBus events of later tests.
     */
    fun closeAll() {
        // runCatching keeps one failing dismiss or destroy from leaving the rest open.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { runCatching { it.dismiss() } }
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        screens.clear()
    }

    /** Runs the main looper until [done] holds, while the io threads answer; bounded. */
    fun idleUntil(done: () -> Boolean) {
        server
        // At most 400 rounds with 25 ms real sleeps, about 10 s; a last idle then runs whether or
        // not done held.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Signs [mobile] in with an SMS code, as the login screens do, and saves the login the app restores. */
    fun login(mobile: String = MOBILE): LoginEntity {
        // send-tel makes the server generate a code, which lastSmsCode reads back for the login
        // call.
        post("login/send-tel", "telephone=$mobile&type=1")
        val data = JSONObject(post("login/in", "telephone=$mobile&code=${server.lastSmsCode(mobile)}&source=1&type=1"))
            .getJSONObject("data")
        // optString gives an empty string when name or avatar is missing, while a missing token
        // throws.
        val login = LoginEntity(data.getString("token"), mobile, data.optString("name"), data.optString("avatar"))
        AppManager.getInstance().loginEntity = login
        // commit writes synchronously, so a restart right after sees the saved login.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString(PreferenceKeys.loginEntity, Gson().toJson(login)).commit()
        return login
    }

    /** The WeChat handle made for this test's application (AppManager, a singleton, keeps the first one it made). */
    fun freshWeChat() {
        // Swaps the field behind AppManager's lazy WeChat handle for one already created for the
        // current application, since each test runs with a new application.
        AppManager::class.java.getDeclaredField("mWxApi\$delegate").apply { isAccessible = true }
            .set(AppManager.getInstance(), lazyOf(WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "", true)))
    }

    /** Forgets any login a former test left in the app's singletons. */
    fun logout() {
        AppManager.getInstance().loginEntity = null
    }

    private fun post(path: String, form: String): String {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(form.toByteArray()) }
        // HttpURLConnection throws on an error status when the body is read, so a refused call
        // fails the test.
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
