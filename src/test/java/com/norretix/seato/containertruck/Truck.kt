/*
 * Shared helpers for the container truck tests, built on TestBackend. next follows the screen each
 * one started for a result, and back replays that result by calling onActivityResult, so a chain
 * of screens works without a real task stack. waitFor polls the main looper while io threads
 * answer, and row and tap reach views as a user would. post and get call the server directly with
 * the token login saved, so login must run before any direct call. closeAll clears both the
 * controllers and the parent links.
 */
package com.norretix.seato.containertruck

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.TestBackend
import com.norretix.seato.ui.activity.ChooseAreaActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * findViewById with a non-null assertion, so a missing id throws at the lookup rather than later.
 */
fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!
fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
fun <T : View> Dialog.find(id: Int): T = findViewById<T>(id)!!

/** What the truck tests share: screens opened, followed and closed, taps, and calls straight to the backend. */
object Truck {

    /**
     * Maps a child screen to the screen and request code that started it; next fills it and back
     * reads it.
     */
    private val openedBy = HashMap<Activity, Pair<Activity, Int>>()
    /**
     * Set by login and appended to every direct post or get.
     */
    private var token = ""

    /**
     * A getter, so each test reads its own application rather than the first one.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /** Signs the seeded account in; WeChat answers this test's app (the app keeps its first WeChat API for good). */
    fun login() {
        TestBackend.server
        token = TestBackend.login().token
        TestBackend.freshWeChat()
    }

    fun closeAll() {
        TestBackend.closeAll()
        openedBy.clear()
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T = TestBackend.open(cls, intent)

    /** Opens the screen [from] started last, checking that it is a [cls]. */
    fun <T : Activity> next(cls: Class<T>, from: Activity): T {
        // Taking the started intent consumes it. The class name is asserted first, so a missing or
        // wrong start fails with a clear message before the intent is used.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, started?.intent?.component?.className)
        return open(cls, started.intent).also { openedBy[it] = from to started.requestCode }
    }

    /** The intent of the screen [from] started last. */
    fun started(from: Activity): Intent = shadowOf(from).nextStartedActivityForResult.intent

    /** Hands the result [child] finished with to the screen that opened it. */
    fun back(child: Activity) {
        // getValue throws when child was not opened through next.
        val (parent, code) = openedBy.getValue(child)
        result(parent, code, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** Answers a request [a] made with [code], as the screen it started would. */
    fun result(a: Activity, code: Int, resultCode: Int, data: Intent?) {
        // onActivityResult is protected, so it is reached by reflection; invoke dispatches to the
        // screen's own override.
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
                .apply { isAccessible = true }.invoke(a, code, resultCode, data)
    }

    /** Runs the main looper, [step] of clock a round (a few frames at the default), while the io threads answer, until [done] holds. */
    fun waitFor(step: Duration = Duration.ofMillis(20), done: () -> Boolean) {
        // Up to 300 rounds: at the default step that is 6 s of clock and at least 6 s of real
        // sleep, after which the test fails showing the last toast.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(step)
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out; last toast: ${toast()}")
    }

    fun text(a: Activity, id: Int) = a.find<TextView>(id).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun count(list: RecyclerView) = list.adapter?.itemCount ?: 0

    /** A row of [list] as its adapter draws it at [position] (clicks on it act as on screen). */
    fun row(list: RecyclerView, position: Int): View {
        // A new holder is created and bound on every call, not the one on screen, so each call
        // returns a fresh view carrying the listeners the adapter sets while binding.
        val adapter = list.adapter!!
        @Suppress("UNCHECKED_CAST")
        val typed = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = typed.onCreateViewHolder(list, typed.getItemViewType(position))
        typed.onBindViewHolder(holder, position)
        return holder.itemView
    }

    fun tapRow(list: RecyclerView, name: String) {
        // Binds rows in order until one's mTvName matches; first throws when none does.
        val position = (0 until count(list)).first { row(list, it).find<TextView>(R.id.mTvName).text == name }
        row(list, position).performClick()
    }

    /** The view of [root] that shows [label], if any. */
    fun showing(root: View, label: String): View? = if (root is TextView && root.text.toString() == label) root
            else (root as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { showing(g.getChildAt(it), label) }.firstOrNull() }

    /** Clicks the view of [root] that shows [label]. */
    fun tap(root: View, label: String) = (showing(root, label) ?: throw AssertionError("no \"$label\"")).performClick()

    /**
     * label is a string resource; its text is searched for depth first through the whole window.
     */
    fun tap(a: Activity, label: Int) = tap(a.window.decorView, a.getString(label))

    /** The dialog of type [T] shown last. */
    inline fun <reified T : Dialog> shown(): T = ShadowDialog.getShownDialogs().filterIsInstance<T>().last()

    /**
     * Unlike shown, which may return a dismissed dialog, this counts only dialogs still showing.
     */
    inline fun <reified T : Dialog> isShown() = ShadowDialog.getShownDialogs().any { it is T && it.isShowing }

    /** Confirms the date-time picker [a] shows, at its current time. */
    fun pickTime(a: AppCompatActivity) {
        // The picker is a DialogFragment under the tag dialog; its dialog exists only once the
        // fragment is shown, so the lookup waits.
        waitFor { (a.supportFragmentManager.findFragmentByTag("dialog") as? DialogFragment)?.dialog?.isShowing == true }
        val picker = a.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment
        tap(picker.dialog!!.window!!.decorView, a.getString(R.string.confirm))
        // Waits until the confirm has taken the fragment off.
        waitFor { picker.isRemoving || !picker.isAdded }
    }

    /** Drives the area picker [from] opened down the given names, and hands the pick back up. */
    fun pickArea(from: Activity, vararg names: String) {
        // Each level is opened from the one before: for names A and B, level 1 comes from the
        // first screen and level 2 from level 1.
        var screen = from
        val levels = names.map { name ->
            next(ChooseAreaActivity::class.java, screen).also { level ->
                val list = level.find<RecyclerView>(R.id.mLvDisplay)
                waitFor { count(list) > 0 }
                tapRow(list, name)
                screen = level
            }
        }
        // Results go back deepest first: level 2's result reaches level 1, and then level 1's
        // result reaches the first screen.
        levels.reversed().forEach { back(it) }
    }

    fun post(path: String, vararg form: Pair<String, Any>) = call("POST", path, form)

    fun get(path: String, vararg query: Pair<String, Any>) = call("GET", path, query)

    private fun call(method: String, path: String, params: Array<out Pair<String, Any>>): JSONObject {
        // Values are URL-encoded and names are not; the token always goes last, e.g.
        // a=1&token=....
        val form = (params.toList() + ("token" to token)).joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }
        // GET carries the form as the query string, while POST writes it as the body.
        val c = URL(TestBackend.server.baseUrl() + path + if (method == "GET") "?$form" else "").openConnection() as HttpURLConnection
        c.requestMethod = method
        if (method == "POST") {
            c.doOutput = true
            c.outputStream.use { it.write(form.toByteArray()) }
        }
        // An error status throws when the body is read.
        return JSONObject(c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
    }

    /** A new order for one 20GP box from a Huangdao street to yard 1001 (type 2: special line 1), waiting for its details. */
    fun newOrder(type: Int = 1): String = post("orders/truck/create", "start_area_id" to "370211001", "container_yard_id" to "1001",
            "container_nums" to """[{"category_id":"2","num":1}]""", "type" to type, "truck_id" to if (type == 2) "1" else "")
            .getJSONObject("data").getString("order_code")

    /**
     * Places a new order and starts its call, returning the order code.
     */
    fun calling(type: Int = 1) = newOrder(type).also { post("orders/truck/start-call", "order_code" to it) }

    /** An order the dispatcher gave a driver (at the seventh poll of its call); it waits for payment. */
    fun dispatched(type: Int = 1) = calling(type).also { code -> repeat(7) { post("orders/truck/call-status", "order_code" to code) } }

    /** A dispatched order paid through WeChat (no balance moves). */
    fun paid() = dispatched().also {
        // A WeChat pay record at zero price, after which the server marks the order paid as a
        // provider notice would.
        post("pay/wx/create", "order_code" to it, "type" to 2, "total_price" to "0", "pay_price" to "0")
        TestBackend.server.completePayment(it)
    }

    /**
     * Reads the order as the server holds it, using the login token.
     */
    fun order(code: String): JSONObject = get("orders/truck/info", "order_code" to code).getJSONObject("data")

    /**
     * The id of the order's first truck row.
     */
    fun truckId(code: String): String = order(code).getJSONArray("orders_truck_list").getJSONObject(0).getString("id")
}
