/*
 * Tests the shipping space flows end to end under Robolectric: the deals tab, following, booking
 * with its totals, surcharge details, paying by balance, Alipay and WeChat, the order list, and an
 * order's detail with its bill of lading, cancellation, refund, change, image upload and sharing.
 * The Seato object sets up the state a test begins with by posting forms to the test server as the
 * signed-in user and reading back stored order records. The test class opens screens from the
 * intents that clicks start, idles until the loaded views appear, and then checks the text on
 * screen, the toasts, the dialogs shown and the order status the server reports. The v extensions
 * and the private helpers keep view, dialog and row lookups short and make them fail at once when
 * something is missing.
 */
package com.norretix.seato.shippingspace

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.TestBackend
import com.norretix.seato.app.BaseApplication
import com.norretix.seato.manager.AppManager
import com.norretix.seato.mvp.model.entity.FinancialPaymentEntity
import com.norretix.seato.mvp.model.entity.LoginEntity
import com.norretix.seato.ui.activity.HomeActivity
import com.norretix.seato.ui.activity.PhotoPreviewActivity
import com.norretix.seato.ui.activity.RedPackageActivity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceMyOrderActivity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceOnlineActivity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceOnlinePayConfirmActivity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceOrderDetailActivity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceSurChargeDetailActivity
import com.norretix.seato.ui.dialog.CustomDialog
import com.norretix.seato.ui.dialog.LoadingDialog
import com.norretix.seato.ui.dialog.PayPasswordDialog
import com.norretix.seato.ui.dialog.PhotoPickerDialog
import com.norretix.seato.ui.dialog.ShippingSpaceChangeOrderDialog
import com.norretix.seato.ui.fragment.home.ShippingSpaceFragment
import com.norretix.seato.ui.fragment.shippingspace.ShippingSpaceMyOrderFragment
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Calls to the backend stand-in as the signed-in user, for the state a test starts from. */
object Seato {

    /**
     * The token comes from whoever AppManager holds as signed in, with an empty string if no one
     * is; the reply body is parsed as a JSON object.
     */
    fun call(path: String, form: String = ""): JSONObject {
        val token = AppManager.getInstance().loginEntity?.token ?: ""
        val c = URL(TestBackend.server.baseUrl() + path + "?token=" + token).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // The form body is sent as URL-encoded, so values holding JSON must be encoded by the
        // caller, as order does.
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(form.toByteArray()) }
        return JSONObject(c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
    }

    /** Registers [mobile] and signs it in, for state no other test shares. */
    fun newUser(mobile: String) {
        call("register/send-tel", "telephone=$mobile&type=2")
        // The SMS code sent just before is read back from the server and used to register and sign
        // in.
        val data = call("register/in", "telephone=$mobile&code=${TestBackend.server.lastSmsCode(mobile)}&type=1").getJSONObject("data")
        // Replacing the login entity makes every later call, and every screen, act as this new
        // user.
        AppManager.getInstance().loginEntity = LoginEntity(data.getString("token"), mobile, data.optString("name"), data.optString("avatar"))
    }

    /** A new order of [boxes] of one container on a shipping space; paid (by WeChat and the provider's notice) when asked. */
    fun order(container: String = "22", boxes: Int = 1, deposit: Int = 2, paid: Boolean = false): String {
        // The container list is JSON inside a form field, so it is URL-encoded to survive the
        // urlencoded body.
        val nums = URLEncoder.encode("[{\"shipping_container_id\":\"$container\",\"num\":$boxes}]", "UTF-8")
        // The shipping space id is the container id's first character: "22" orders on space 2,
        // "143" and "12" on space 1, and "242" on space 2.
        val code = call("orders/shipping/create", "shipping_id=${container[0]}&is_deposit=$deposit&container_nums=$nums&shipper=ACME")
            .getJSONObject("data").getString("order_code")
        // Paying means creating a WeChat pay order and then having the server complete the
        // payment.
        if (paid) call("pay/wx/create", "order_code=$code&type=1").also { TestBackend.server.completePayment(code) }
        return code
    }

    /** Gives the signed-in user a pay password and, by a refunded order, [container]'s price on the balance. */
    fun fund(container: String) {
        // This pay password is the one the balance payment test later types in successfully.
        call("users/set/create-account-pwd", "password=123456")
        val code = order(container, paid = true)
        call("orders/shipping/cancel", "order_code=$code")
        // The paid order is cancelled and then refunded to the balance, which leaves exactly that
        // container's price on the balance.
        call("orders/shipping/refund", "order_code=$code&change_status=8")
    }

    fun record(code: String): JSONObject = JSONArray(TestBackend.server.records("shipOrders")).let { all ->
        (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("order_code") == code }
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T = TestBackend.open(type, intent)

    fun closeAll() = TestBackend.closeAll()
}

/**
 * Casts to whatever view type the caller names and fails immediately if the id is absent; the two
 * overloads below do the same for a view and a dialog.
 */
fun <T : View> Activity.v(id: Int): T = findViewById(id)!!
fun <T : View> View.v(id: Int): T = findViewById(id)!!
fun <T : View> android.app.Dialog.v(id: Int): T = findViewById(id)!!

/** Deals, following, booking, surcharges, paying, my orders and an order's detail. */
@RunWith(RobolectricTestRunner::class)
class ShippingSpaceTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.server
        TestBackend.login()
        // AppManager is initialised with the application after login, before any screen under test
        // is opened.
        AppManager.getInstance().init(app as BaseApplication)
    }

    @After
    fun tearDown() = Seato.closeAll()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Takes the most recently shown dialog of type T, so after one dialog replaces another, a
     * second call finds the newer one.
     */
    private inline fun <reified T> dialog(): T = ShadowDialog.getShownDialogs().last { it is T } as T

    private fun RecyclerView.row(i: Int): View {
        // A layout pass with a tall bounding box creates the holders of all rows, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        layout(0, 0, 480, 4000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * By default this consumes the next started activity and asserts that it targets type before
     * opening it.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = shadowOf(app).nextStartedActivity): T {
        assertEquals(type.name, intent.component!!.className)
        return Seato.open(type, intent)
    }

    private fun detail(code: String): ShippingSpaceOrderDetailActivity {
        val a = open(ShippingSpaceOrderDetailActivity::class.java, Intent(app, ShippingSpaceOrderDetailActivity::class.java).putExtra("orderId", code))
        // The scroll layout becomes visible once the order has loaded, so the checks that follow
        // see filled fields.
        TestBackend.idleUntil { a.v<View>(R.id.mLayoutScroll).visibility == View.VISIBLE }
        return a
    }

    private fun shippingTab(): ShippingSpaceFragment {
        val home = Seato.open(HomeActivity::class.java)
        home.v<View>(R.id.mTvTabShippingSpace).performClick()
        TestBackend.idleUntil { home.supportFragmentManager.fragments.any { it is ShippingSpaceFragment } }
        val tab = home.supportFragmentManager.fragments.first { it is ShippingSpaceFragment } as ShippingSpaceFragment
        // Waiting for the past-deals list also ensures the other lists on the tab have been
        // loaded.
        TestBackend.idleUntil { (tab.view!!.v<RecyclerView>(R.id.mLvOldDiscountDisplay).adapter?.itemCount ?: 0) > 0 }
        return tab
    }

    @Test
    fun dealsTabShowsCurrentMoreAndPastDealsAndReloadsOnATabRetap() {
        val tab = shippingTab()
        val pager = tab.view!!.v<ViewPager>(R.id.mVpDisplay)
        val more = tab.view!!.v<RecyclerView>(R.id.mLvMoreDiscountDisplay)
        // spaces 1 and 2 are on sale, 3 comes later, 4 is past
        assertEquals(Int.MAX_VALUE, pager.adapter!!.count)
        assertEquals(3, more.adapter!!.itemCount)
        assertEquals(1, tab.view!!.v<RecyclerView>(R.id.mLvOldDiscountDisplay).adapter!!.itemCount)
        val page = pager.adapter!!.instantiateItem(pager, 2000) as View
        // The remaining capacity is read as a number by stripping "TEU", so the later check can
        // compare it.
        val rest = page.v<TextView>(R.id.mTvRemaining).text.toString().removeSuffix("TEU").toInt()
        assertEquals(app.getString(R.string.have_in_hand), page.v<TextView>(R.id.mTvCountDown).text)
        assertTrue(more.row(2).v<TextView>(R.id.mTvCountDown).text.contains(app.getString(R.string.count_down)))
        more.row(0).performClick()
        // Tapping the first "more" deal opens shipping space 1 through the "id" extra.
        assertEquals("1", shadowOf(app).nextStartedActivity.getStringExtra("id"))

        Seato.order("143")
        (tab.activity as HomeActivity).v<View>(R.id.mTvTabShippingSpace).performClick()
        val left = { (pager.adapter!!.instantiateItem(pager, 2000) as View).v<TextView>(R.id.mTvRemaining).text }
        TestBackend.idleUntil { left() != "${rest}TEU" }
        // The one box just ordered on space 1 lowers its remaining capacity by exactly one.
        assertEquals("${rest - 1}TEU", left())
    }

    @Test
    fun followingADealSaysSoAndASecondTapIsAnsweredAlreadyFollowed() {
        // A fresh user, so no earlier test's follow can make the first tap say "already followed".
        Seato.newUser("13788880901")
        val more = shippingTab().view!!.v<RecyclerView>(R.id.mLvMoreDiscountDisplay)
        val button = more.row(2).v<TextView>(R.id.mBtnOperation)
        assertEquals(app.getString(R.string.follow), button.text)
        button.performClick()
        TestBackend.idleUntil { toast() == app.getString(R.string.add_follow_success) }
        // After the success toast, the same row's button switches to the followed label.
        assertEquals(app.getString(R.string.followd), more.row(2).v<TextView>(R.id.mBtnOperation).text)

        val online = open(ShippingSpaceOnlineActivity::class.java, Intent(app, ShippingSpaceOnlineActivity::class.java).putExtra("id", "3"))
        TestBackend.idleUntil { online.v<View>(R.id.mLayoutScroll).visibility == View.VISIBLE }
        // not on sale yet: Pay orders nothing
        online.v<View>(R.id.mBtnPay).performClick()
        // A second follow of the same space is answered by the server with a toast message instead
        // of a new follow.
        online.onFollowClick(View(online))
        TestBackend.idleUntil { toast() == "已关注" }
        assertEquals("已关注", toast())
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // No order exists for shipping space 3 anywhere in the stored orders.
        assertEquals(0, JSONArray(TestBackend.server.records("shipOrders")).let { all -> (0 until all.length()).count { all.getJSONObject(it).getString("shipping_id") == "3" } })
    }

    @Test
    fun bookingTwoContainerTypesRecomputesTheTotalsAndCreatesTheOrder() {
        val online = open(ShippingSpaceOnlineActivity::class.java, Intent(app, ShippingSpaceOnlineActivity::class.java).putExtra("id", "1"))
        val pager = online.v<ViewPager>(R.id.mVpDisplay)
        TestBackend.idleUntil { pager.childCount > 0 }
        // Only visible pager children are container pages; pages[0] is 20GP and pages[1] is 40GP,
        // as the comment above describes.
        val pages = (0 until pager.childCount).map { pager.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
        // two 20GP (USD 500) and one 40GP (USD 900) at 6.9; DOC ¥450, THC ¥800/¥1200 a box, BAF $50/$100 a box
        repeat(2) { pages[0].v<View>(R.id.mLayoutPlus).performClick() }
        repeat(2) { pages[1].v<View>(R.id.mLayoutPlus).performClick() }
        // Two pluses and one minus leave a single 40GP, so the booking is for two 20GP and one
        // 40GP.
        pages[1].v<View>(R.id.mLayoutMinus).performClick()
        assertEquals("${app.getString(R.string.dollar)} : $ 1900.00", online.v<TextView>(R.id.mTvBoxDollarMoney).text)
        // The freight is 1900 × 6.9 = 13110, plus DOC 450, plus THC 800 × 2 + 1200 = 2800, plus
        // BAF 200 × 6.9 = 1380, which gives 17740.
        assertEquals("17740.00", online.v<TextView>(R.id.mTvTotalMoney).text)
        online.v<View>(R.id.mTvPayDeposit).performClick()
        // With the deposit chosen, the amount due is 30% of the total: 17740 × 0.3 = 5322.
        assertEquals("5322.00", online.v<TextView>(R.id.mTvTotal).text)

        online.v<EditText>(R.id.mEtShipper).setText("ACME TRADING")
        online.v<View>(R.id.mBtnPay).performClick()
        TestBackend.idleUntil { online.isFinishing }
        // The pay screen's "orderId" extra is the new order's code, which is then used to read the
        // stored record.
        val code = open(ShippingSpaceOnlinePayConfirmActivity::class.java).intent.getStringExtra("orderId")!!
        val order = Seato.record(code)
        assertEquals(1, order.getInt("is_deposit"))
        assertEquals("17740.00", order.getString("total_price_rmb"))
        assertEquals("ACME TRADING", order.getJSONObject("user_fill_info").getString("shipper"))
        // The marks field was left empty, and the order stores "N/M" in its place.
        assertEquals("N/M", order.getJSONObject("user_fill_info").getString("marks_no"))
    }

    @Test
    fun aPerContainerSurchargeOpensItsDetail() {
        val online = open(ShippingSpaceOnlineActivity::class.java, Intent(app, ShippingSpaceOnlineActivity::class.java).putExtra("id", "2"))
        val rows = online.v<RecyclerView>(R.id.mLvSurChargeDisplay)
        // Space 2 has three surcharges; the first is per ticket, so tapping it opens nothing,
        // while the second, THC, is per container.
        TestBackend.idleUntil { (rows.adapter?.itemCount ?: 0) == 3 }
        rows.row(0).performClick()
        assertEquals(null, shadowOf(app).nextStartedActivity)
        rows.row(1).performClick()
        val detail = open(ShippingSpaceSurChargeDetailActivity::class.java)
        assertEquals("THC(码头操作费)", detail.v<TextView>(R.id.mTvName).text)
        assertEquals(3, detail.v<RecyclerView>(R.id.mLvDisplay).adapter!!.itemCount)
    }

    private fun payScreen(code: String): ShippingSpaceOnlinePayConfirmActivity {
        val pay = open(ShippingSpaceOnlinePayConfirmActivity::class.java, Intent(app, ShippingSpaceOnlinePayConfirmActivity::class.java).putExtra("orderId", code))
        // The balance text is filled when the pay screen has loaded, so the checks and clicks
        // below act on loaded data.
        TestBackend.idleUntil { pay.v<TextView>(R.id.mTvBalance).text.isNotEmpty() }
        return pay
    }

    @Test
    fun balancePayAsksThePayPasswordAndAWrongOneShowsTheServersMessage() {
        Seato.newUser("13788880902")
        // Funding puts container 22's price on the balance, enough to pay the 22 order placed
        // next.
        Seato.fund("22")
        val code = Seato.order("22")
        val pay = payScreen(code)
        assertEquals(View.VISIBLE, pay.v<View>(R.id.mIvBalance).visibility)
        // a ¥20 red packet, chosen on the red-packet screen, comes off what the balance pays
        Seato.call("users/index/create-envelope", "code=HB2024&password=888888")
        // The red packet chooser is opened for a result, and its result intent is fed back to the
        // pay screen by hand.
        pay.onRedPackageClick(View(pay))
        val request = shadowOf(pay).nextStartedActivityForResult.intent
        val chooser = open(RedPackageActivity::class.java, request)
        val packets = chooser.v<RecyclerView>(R.id.mLvDisplay)
        TestBackend.idleUntil { packets.adapter != null }
        packets.row(0).performClick()
        chooser.onConfirmClick(View(chooser))
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).resultIntent)
        assertEquals("20.00", pay.v<TextView>(R.id.mTvRedPackage).text)
        pay.v<View>(R.id.mLayoutBalance).performClick()
        pay.onPayClick(View(pay))
        val dialog = dialog<PayPasswordDialog>()
        dialog.v<View>(R.id.mBtnRight).performClick()
        // Confirming with an empty password is refused with a toast before any request is made.
        assertEquals(app.getString(R.string.set_pay_password_edittext_password), toast())
        dialog.v<EditText>(R.id.mEtPasswrod).setText("111111")
        dialog.v<View>(R.id.mBtnRight).performClick()
        TestBackend.idleUntil { toast() == "支付密码错误" }
        // A wrong password leaves the order at status 1, unchanged, and the server's own message
        // is toasted.
        assertEquals(1, TestBackend.server.orderStatus(code))

        pay.onPayClick(View(pay))
        dialog<PayPasswordDialog>().apply { v<EditText>(R.id.mEtPasswrod).setText("123456") }.v<View>(R.id.mBtnRight).performClick()
        TestBackend.idleUntil { TestBackend.server.orderStatus(code) == 2 }
        assertEquals(2, TestBackend.server.orderStatus(code))
        // The balance held the container's price, and the payment took that price less the ¥20
        // packet, so 20.00 is left.
        assertEquals("20.00", TestBackend.server.balance("13788880902"))
        // paid in full: a container truck is offered, or else the order list
        TestBackend.idleUntil { ShadowDialog.getShownDialogs().any { it is CustomDialog } }
        assertEquals(app.getString(R.string.pay_success_is_use_container_truck), dialog<CustomDialog>().v<TextView>(R.id.mTvContent).text)
        dialog<CustomDialog>().v<View>(R.id.mBtnLeft).performClick()
        // Declining the truck offer with the left button opens the order list.
        assertEquals(ShippingSpaceMyOrderActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun alipayAnswersUnpaidAndADepositPaidByWeChatOffersATruck() {
        TestBackend.freshWeChat()
        val code = Seato.order()
        val pay = payScreen(code)
        pay.v<View>(R.id.mLayoutZfb).performClick()
        pay.onPayClick(View(pay))
        // The Alipay attempt ends with the cancel message that the server's text gives, and the
        // order stays at status 1.
        TestBackend.idleUntil { toast() == "用户取消" }
        assertEquals("用户取消", toast())
        assertEquals(1, TestBackend.server.orderStatus(code))
        // paid meanwhile: a new Alipay order is refused, and the screen stays usable
        assertTrue(TestBackend.server.completePayment(code))
        pay.onPayClick(View(pay))
        TestBackend.idleUntil { toast() == "订单当前状态不能支付" }
        // After the refused second attempt, no loading dialog is left showing over the screen.
        assertTrue(ShadowDialog.getShownDialogs().none { it is LoadingDialog && it.isShowing })

        // a deposit order needs its payer; WeChat pays once the provider's notice arrives
        val deposit = Seato.order("12", deposit = 1)
        // The payer is registered with the SMS code the server sent, and its id is what the
        // deposit payment needs.
        val payer = Seato.call("users/payer/send-tel", "telephone=13600000001").let {
            Seato.call("users/payer/create", "telephone=13600000001&name=Payer&code=${TestBackend.server.lastSmsCode("13600000001")}")
        }.getJSONObject("data").getString("id")
        val screen = payScreen(deposit)
        screen.v<View>(R.id.mLayoutWx).performClick()
        screen.onPayClick(View(screen))
        assertEquals(app.getString(R.string.please_selected_financial_payment), toast())
        // Discards the activity started along with the toast, so that the later peek sees only the
        // WeChat launch.
        shadowOf(app).nextStartedActivity
        val chooser = shadowOf(screen).nextStartedActivityForResult.intent
        // Returns the chosen payer from the payer chooser as a FinancialPaymentEntity, as that
        // screen would.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, Intent().putExtra("financialPayment", FinancialPaymentEntity(payer, "", "Payer")))
        // Queues 0 as the pay result the next WeChat pay call reports.
        WXAPIFactory.setNextPayResult(0)
        screen.onPayClick(View(screen))
        TestBackend.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        // The server completes the payment before the pay result screen handles its intent, so
        // that screen sees the order as paid.
        assertTrue(TestBackend.server.completePayment(deposit))
        Seato.open(com.norretix.seato.wxapi.WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity)
        TestBackend.idleUntil { ShadowDialog.getShownDialogs().any { it is CustomDialog } }
        dialog<CustomDialog>().v<View>(R.id.mBtnRight).performClick()
        // The right button answers the first dialog; the left button answers the newer one, which
        // leads to the order list.
        dialog<CustomDialog>().v<View>(R.id.mBtnLeft).performClick()
        assertEquals(ShippingSpaceMyOrderActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(2, TestBackend.server.orderStatus(deposit))
    }

    @Test
    fun myOrdersAreListedByStatusTabAndOpenTheirDetail() {
        val orders = open(ShippingSpaceMyOrderActivity::class.java, Intent(app, ShippingSpaceMyOrderActivity::class.java))
        val tabs = orders.supportFragmentManager.fragments.filterIsInstance<ShippingSpaceMyOrderFragment>()
        assertEquals(4, tabs.size)
        val lists = tabs.map { it.view!!.v<RecyclerView>(R.id.mLvDisplay) }
        TestBackend.idleUntil { lists.all { it.adapter != null } }
        // the seeded account's one finished order is under 已完成
        assertEquals(1, lists[3].adapter!!.itemCount)
        // Other tests' orders may also appear in the first tab, so only a lower bound is checked.
        assertTrue(lists[0].adapter!!.itemCount >= 1)
        lists[3].row(0).performClick()
        val detail = open(ShippingSpaceOrderDetailActivity::class.java)
        TestBackend.idleUntil { detail.v<View>(R.id.mLayoutScroll).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.order_status_finish), detail.v<TextView>(R.id.mBtnPay).text)
    }

    @Test
    fun theBillOfLadingIsSavedOnBackWhileTheOrderIsOpen() {
        val code = Seato.order("242")
        val detail = detail(code)
        // The shipper given at ordering is shown in the editable bill of lading.
        assertEquals("ACME", detail.v<EditText>(R.id.mEtShipper).text.toString())
        detail.v<EditText>(R.id.mEtShipper).setText("NEW SHIPPER")
        detail.v<EditText>(R.id.mEtMarks).setText("")
        // Pressing back saves the edited bill before the screen closes; nothing else submits it.
        detail.onBackPressed()
        TestBackend.idleUntil { detail.isFinishing }
        val bill = Seato.record(code).getJSONObject("user_fill_info")
        assertEquals("NEW SHIPPER", bill.getString("shipper"))
        // Clearing the marks field stores "N/M" again, as when booking.
        assertEquals("N/M", bill.getString("marks_no"))

        // an order cancelled meanwhile refuses the bill: the screen says why and closes
        val cancelled = Seato.order("242")
        val other = detail(cancelled)
        // The order is cancelled on the server behind the open screen, so the save on back is
        // refused.
        Seato.call("orders/shipping/cancel", "order_code=$cancelled")
        other.v<EditText>(R.id.mEtShipper).setText("LATE SHIPPER")
        other.onBackPressed()
        TestBackend.idleUntil { other.isFinishing }
        assertEquals("订单当前状态不能修改提单", toast())
    }

    @Test
    fun cancellingAPaidOrderAndConfirmingTheRefundRefundsIt() {
        val unpaid = Seato.order()
        detail(unpaid).apply {
            v<View>(R.id.mBtnCancel).performClick()
            dialog<CustomDialog>().v<View>(R.id.mBtnRight).performClick()
            // The cancel button's text turning to the cancelled label shows that the screen has
            // reloaded the order.
            TestBackend.idleUntil { v<TextView>(R.id.mBtnCancel).text == app.getString(R.string.order_status_cancel) }
        }
        // An unpaid order goes directly to status 4 when cancelled.
        assertEquals(4, TestBackend.server.orderStatus(unpaid))

        val code = Seato.order(paid = true)
        val detail = detail(code)
        detail.v<View>(R.id.mBtnCancel).performClick()
        dialog<CustomDialog>().v<View>(R.id.mBtnRight).performClick()
        // Cancelling a paid order first shows the refund confirm button instead of finishing the
        // cancellation.
        TestBackend.idleUntil { detail.v<View>(R.id.mBtnRefundConfirm).visibility == View.VISIBLE }
        val before = TestBackend.server.balance(TestBackend.MOBILE)!!.toBigDecimal()
        detail.v<View>(R.id.mBtnRefundConfirm).performClick()
        dialog<CustomDialog>().v<View>(R.id.mBtnRight).performClick()
        TestBackend.idleUntil { TestBackend.server.orderStatus(code) == 5 }
        // Confirming the refund moves the order to status 5 and adds its receipt_price to the
        // balance.
        assertEquals(before + Seato.record(code).getString("receipt_price").toBigDecimal(), TestBackend.server.balance(TestBackend.MOBILE)!!.toBigDecimal())
    }

    @Test
    fun changingAPaidOrderAndConfirmingOpensTheReplacementOrder() {
        val code = Seato.order("12", boxes = 2, paid = true)
        val detail = detail(code)
        detail.v<View>(R.id.mBtnChange).performClick()
        val change = dialog<ShippingSpaceChangeOrderDialog>()
        val pager = change.v<ViewPager>(R.id.mVpDisplay)
        TestBackend.idleUntil { pager.childCount > 0 }
        val total = change.v<TextView>(R.id.mTvTotalMoney).text.toString().toBigDecimal()
        pager.getChildAt(0).v<View>(R.id.mLayoutPlus).performClick()
        // Plus then minus goes through the dialog's recalculation, after which the total is
        // checked against the opened value.
        pager.getChildAt(0).v<View>(R.id.mLayoutMinus).performClick()
        // one 20GP less: USD 500 at 6.9, THC ¥800 and BAF $50 less
        assertEquals(total - "4595.00".toBigDecimal(), change.v<TextView>(R.id.mTvTotalMoney).text.toString().toBigDecimal())
        change.v<View>(R.id.mBtnChange).performClick()
        // Submitting the change makes the detail show the confirm button for the replacement
        // order.
        TestBackend.idleUntil { detail.v<View>(R.id.mBtnResignConfirm).visibility == View.VISIBLE }
        detail.v<View>(R.id.mBtnResignConfirm).performClick()
        // Resets toasts so that an earlier update-success toast cannot satisfy the wait below.
        ShadowToast.reset()
        dialog<CustomDialog>().v<View>(R.id.mBtnRight).performClick()
        // accepted, the screen reloads the order
        TestBackend.idleUntil { toast() == app.getString(R.string.update_success) && detail.v<View>(R.id.mLayoutScroll).visibility == View.VISIBLE }
        assertEquals(6, TestBackend.server.orderStatus(code))
        val fresh = Seato.record(code).getString("replace_new_order_code")
        // The replacement order carries one box of container 12, while the original had two.
        assertEquals(1, Seato.record(fresh).getJSONObject("_counts").getInt("12"))
        detail.v<View>(R.id.mBtnResignConfirm).performClick()
        // Once the change is accepted, the same confirm button opens the replacement order by its
        // code.
        assertEquals(fresh, shadowOf(app).nextStartedActivity.getStringExtra("orderId"))
    }

    @Test
    fun theTelexReleaseImageIsUploadedAndPreviewed() {
        val code = Seato.order(paid = true)
        val detail = detail(code)
        // Granted up front so the photo picker goes straight to the album instead of asking for
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        detail.v<View>(R.id.mBtnTelexRelease).performClick()
        dialog<PhotoPickerDialog>().v<View>(R.id.mTvAlbum).performClick()
        val pick = shadowOf(detail).nextStartedActivityForResult
        val photo = File(app.cacheDir, "telex.png")
        val bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
        // A real PNG file is written so that the upload can read and send a decodable image.
        photo.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        TestBackend.idleUntil { toast() == app.getString(R.string.upload_success) }
        // The stored image path includes "orders_shipping", which shows the upload reached this
        // order's record.
        assertTrue(Seato.record(code).getString("extra_img").contains("orders_shipping"))
        detail.v<View>(R.id.mIvTelexRelease).performClick()
        assertEquals(PhotoPreviewActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theAssistEditLinkIsSharedToWeChatAndItsResultIsToasted() {
        TestBackend.freshWeChat()
        val detail = detail(Seato.order("243"))
        // Calls the click handler directly, which sends the link to WeChat and starts WeChat's
        // result screen.
        detail.onTransportationDetailAssistEditorClick(View(detail))
        TestBackend.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        Seato.open(com.norretix.seato.wxapi.WXEntryActivity::class.java, shadowOf(app).nextStartedActivity)
        // The result screen toasts the outcome; the wait ends at the first toast, whichever it is.
        TestBackend.idleUntil { toast() != null }
        assertEquals(app.getString(R.string.send_assist_editor_success), toast())
    }
}
