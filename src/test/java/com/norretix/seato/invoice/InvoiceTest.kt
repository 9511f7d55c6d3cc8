/*
 * Covers invoice management under Robolectric against the test backend. A finished order is chosen
 * on the list screen and its amount shows in the bottom bar. Requesting the invoice hands the
 * order to OpenInvoiceActivity, whose submitted form becomes an invoice record. Views are found by
 * shown text through a recursive search of the window, and each click idles the main looper so the
 * app's response lands before the next assertion. Expected values are read back from the backend's
 * tables with records.
 */
package com.norretix.seato.invoice

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.TestBackend
import com.norretix.seato.ui.activity.InvoiceManagementActivity
import com.norretix.seato.ui.activity.OpenInvoiceActivity
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Picking a finished order to invoice, and requesting its invoice. */
@RunWith(RobolectricTestRunner::class)
class InvoiceTest {

    @Before
    fun setUp() {
        TestBackend.server
        TestBackend.login()
    }

    @After
    fun tearDown() = TestBackend.closeAll()

    @Test
    fun aFinishedTruckOrderIsPickedAndItsAmountHandedToTheInvoiceRequest() {
        val invoices = TestBackend.open(InvoiceManagementActivity::class.java)
        invoices.findViewById<View>(R.id.mTvContainerTruck)!!.performClick()
        // The truck tab's list fills only after the backend answers.
        TestBackend.idleUntil { firstRow(invoices) != null }

        // Requesting with no order chosen only shows the choose-an-order toast.
        click(invoices, R.string.lbl_request_invoice)
        assertEquals(invoices.getString(R.string.please_selected_order_for_open_invoice), ShadowToast.getTextOfLatestToast())

        firstRow(invoices)!!.performClick()
        // The chosen row is the finished truck order, status 3. Its receipt_price shows in the bar
        // that holds the request label.
        val order = records("truckOrders").first { it.getInt("status") == 3 }
        val bar = find(invoices.window.decorView) { it is TextView && it.text == invoices.getString(R.string.lbl_request_invoice) }!!.parent as View
        assertEquals(order.getString("receipt_price"), bar.findViewById<TextView>(R.id.mTvMoney)!!.text)
        click(invoices, R.string.lbl_request_invoice)
        val request = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(OpenInvoiceActivity::class.java.name, request.component!!.className)
        // For a truck order the request carries type 2, together with the order code.
        assertEquals(2, request.getIntExtra("type", 0))
        assertEquals(order.getString("order_code"), request.getStringExtra("orderId"))
    }

    @Test
    fun anInvoiceIsRequestedForTheFinishedShippingOrderWhichThenLeavesTheList() {
        val invoices = TestBackend.open(InvoiceManagementActivity::class.java)
        // Without a tab switch the list shows shipping orders, as the shipOrders check at the end
        // relies on.
        TestBackend.idleUntil { firstRow(invoices) != null }
        firstRow(invoices)!!.performClick()
        click(invoices, R.string.lbl_request_invoice)
        val request = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val open = TestBackend.open(OpenInvoiceActivity::class.java, request)
        TestBackend.idleUntil { true }

        type(open, R.id.mEtName, "青岛某某贸易有限公司")
        type(open, R.id.mEtNumber, "91370200MA3C000000")
        type(open, R.id.mEtContacts, "张三")
        type(open, R.id.mEtMobile, "13800000000")
        type(open, R.id.mEtAddress, "青岛市黄岛区")
        click(open, R.string.lbl_submit)
        // Submitting with every field but the email shows the email toast.
        assertEquals(open.getString(R.string.invoice_edittext_email), ShadowToast.getTextOfLatestToast())

        type(open, R.id.mEtEmail, "invoice@example.com")
        click(open, R.string.lbl_submit)
        TestBackend.idleUntil { open.isFinishing }
        val invoice = records("invoices").last()
        assertEquals(request.getStringExtra("orderId"), invoice.getString("order_code"))
        assertEquals("invoice@example.com", invoice.getString("email"))
        // Reopening the same request fills the form from the invoice just saved.
        val again = TestBackend.open(OpenInvoiceActivity::class.java, request)
        TestBackend.idleUntil { again.findViewById<EditText>(R.id.mEtEmail)!!.text.isNotEmpty() }
        assertEquals("青岛某某贸易有限公司", again.findViewById<EditText>(R.id.mEtName)!!.text.toString())

        // Passing the form's result back to the list reloads it. The invoiced order leaves the
        // list and its receipt_status becomes 1.
        shadowOf(invoices).receiveResult(request, Activity.RESULT_OK, shadowOf(open).resultIntent)
        TestBackend.idleUntil { firstRow(invoices) == null }
        assertTrue(records("shipOrders").first { it.getString("order_code") == invoice.getString("order_code") }.getInt("receipt_status") == 1)
    }

    /**
     * Returns null when no list is found or the list has no rows yet.
     */
    private fun firstRow(activity: Activity): View? =
        (find(activity.window.decorView) { it.id == R.id.mLvDisplay } as RecyclerView?)?.getChildAt(0)

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id)!!.setText(text)

    /**
     * Depth-first search with each parent tested before its children; returns the first match, or
     * null when none.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun click(activity: Activity, text: Int) {
        // Only a shown TextView whose text equals the string matches, so a hidden view with the
        // same label is skipped; !! throws when none matches. Idling afterwards runs the work the
        // click posted.
        find(activity.window.decorView) { it is TextView && it.text == activity.getString(text) && it.isShown }!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Parses the table's JSON array text into a list of its objects, in array order.
     */
    private fun records(table: String) = JSONArray(TestBackend.server.records(table)).let { a -> List(a.length()) { a.getJSONObject(it) } }
}
