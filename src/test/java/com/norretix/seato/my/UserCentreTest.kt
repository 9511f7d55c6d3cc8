/*
 * Covers the My tab and its entries, the order lists by state, messages, feedback and addresses.
 * Each test creates its own user with newUser and seeds orders or addresses through post before
 * opening a screen, so the lists start from a known size. Some steps reach private listeners of
 * SwipeRefreshLayout and NestedScrollView through reflection to trigger a refresh or a scroll to
 * the bottom. One test swaps RxJava's io scheduler to hold requests back.
 */
package com.norretix.seato.my

import android.Manifest
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.TestBackend
import com.norretix.seato.login.Screens
import com.norretix.seato.login.Screens.app
import com.norretix.seato.login.Screens.item
import com.norretix.seato.login.Screens.newUser
import com.norretix.seato.login.Screens.open
import com.norretix.seato.login.Screens.post
import com.norretix.seato.login.Screens.started
import com.norretix.seato.login.Screens.text
import com.norretix.seato.login.Screens.toast
import com.norretix.seato.login.Screens.view
import com.norretix.seato.login.Screens.waitItems
import com.norretix.seato.login.Screens.waitToast
import com.norretix.seato.manager.AppManager
import com.norretix.seato.mvp.model.entity.AddressEntity
import com.norretix.seato.ui.activity.AddressMangementActivity
import com.norretix.seato.ui.activity.FeedBackActivity
import com.norretix.seato.ui.activity.FinancialPaymentActivity
import com.norretix.seato.ui.activity.FollowActivity
import com.norretix.seato.ui.activity.HistoryOrderActivity
import com.norretix.seato.ui.activity.HomeActivity
import com.norretix.seato.ui.activity.InvoiceManagementActivity
import com.norretix.seato.ui.activity.MessageActivity
import com.norretix.seato.ui.activity.OfferActivity
import com.norretix.seato.ui.activity.ScannerActivity
import com.norretix.seato.ui.activity.SettingActivity
import com.norretix.seato.ui.activity.WalletActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckMyOrderActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckOrderDetailActivity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceMyOrderActivity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceOrderDetailActivity
import com.norretix.seato.ui.fragment.HistoryOrderFragment
import com.norretix.seato.ui.fragment.containertruck.ContainerTruckMyOrderFragment
import com.norretix.seato.ui.fragment.shippingspace.ShippingSpaceMyOrderFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The My tab, my orders by state, messages, feedback and addresses. */
@RunWith(RobolectricTestRunner::class)
class UserCentreTest {

    @Before
    fun setUp() {
        TestBackend.server
    }

    @After
    fun tearDown() = Screens.closeAll()

    /** An unpaid order of shipping space 1 (which also writes an order message); its code. */
    private fun shippingOrder(token: String) = post("orders/shipping/create", token, "shipping_id" to "1",
        "container_nums" to "[{\"shipping_container_id\":\"12\",\"num\":1}]").getJSONObject("data").getString("order_code")

    /** A truck order made and cancelled, which leaves one message; its code. */
    private fun cancelledTruckOrder(token: String) = post("orders/truck/create", token, "start_area_id" to "370211001",
        "container_yard_id" to "1001", "container_nums" to "[{\"category_id\":\"2\",\"num\":1}]", "type" to "1")
        .getJSONObject("data").getString("order_code").also { post("orders/truck/cancel-truck", token, "order_code" to it) }

    /**
     * The fragment's view must already exist; the list inside it is always looked up by the id
     * mLvDisplay.
     */
    private fun list(fragment: Fragment) = fragment.view!!.findViewById<RecyclerView>(R.id.mLvDisplay)!!

    @Test
    fun theMyTabShowsTheUserAndTheBadgesAndOpensEveryEntry() {
        shippingOrder(newUser("13570140001"))
        val home = open(HomeActivity::class.java)
        view<View>(home, R.id.mTvTabMy).performClick()
        // The badges fill in after the user data loads, so the test waits until the
        // unfinished-order badge becomes visible. The value 1 comes from the single order made
        // above.
        TestBackend.idleUntil { view<View>(home, R.id.mTvNoFinishCount).visibility == View.VISIBLE }
        assertEquals("1", text(home, R.id.mTvNoFinishCount))
        assertEquals("用户0001", text(home, R.id.mTvMobile))
        Screens.comeBack(home)
        // The unread-message badge is checked only after the screen has been left and resumed.
        TestBackend.idleUntil { view<View>(home, R.id.mTvNoReadMessageCount).visibility == View.VISIBLE }
        assertEquals("1", text(home, R.id.mTvNoReadMessageCount))

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Each entry of the My tab is tapped in turn, and each must start its own screen. The
        // history, unfinished and finished entries all open HistoryOrderActivity.
        for ((entry, screen) in listOf(R.id.mLayoutScanner to ScannerActivity::class, R.id.mLayoutSetting to SettingActivity::class,
                R.id.mLayoutHistory to HistoryOrderActivity::class, R.id.mLayoutNoFinish to HistoryOrderActivity::class,
                R.id.mLayoutFinish to HistoryOrderActivity::class, R.id.mLayoutFollow to FollowActivity::class,
                R.id.mLayoutOffer to OfferActivity::class, R.id.mLayoutContainerTruck to ContainerTruckMyOrderActivity::class,
                R.id.mLayoutShippingSpace to ShippingSpaceMyOrderActivity::class,
                R.id.mLayoutFinancialPayment to FinancialPaymentActivity::class, R.id.mLayoutWallet to WalletActivity::class,
                R.id.mLayoutMessage to MessageActivity::class, R.id.mLayoutFeedBack to FeedBackActivity::class,
                R.id.mLayoutInvoice to InvoiceManagementActivity::class, R.id.mLayoutAddress to AddressMangementActivity::class)) {
            view<View>(home, entry).performClick()
            val intent = started()
            assertEquals(screen.java.name, intent.component?.className)
            // Only the finished entry is checked for its index extra, which is 3.
            if (entry == R.id.mLayoutFinish) assertEquals(3, intent.getIntExtra("index", -1))
        }
    }

    @Test
    fun myOrdersAreListedByStateForShippingAndTrucks() {
        shippingOrder(newUser("13570140002"))
        val screen = open(HistoryOrderActivity::class.java, Intent(app, HistoryOrderActivity::class.java).putExtra("index", 1))
        val pages = screen.supportFragmentManager.fragments.filterIsInstance<HistoryOrderFragment>()
        // The pages are told apart by their "type" argument. The unpaid page must hold the one
        // order made above, and the page with type "3" must hold none.
        val unpaid = pages.single { it.arguments!!.getString("type") == "1" }
        waitItems(list(unpaid.childFragmentManager.fragments.single() as ShippingSpaceMyOrderFragment), 1)
        waitItems(list(pages.single { it.arguments!!.getString("type") == "3" }.childFragmentManager.fragments.single()), 0)

        unpaid.view!!.findViewById<View>(R.id.mTvContainerTruck)!!.performClick()
        // The swap to the truck list is a fragment transaction, so the test waits until it has run
        // before reading the list.
        TestBackend.idleUntil { unpaid.childFragmentManager.fragments.singleOrNull() is ContainerTruckMyOrderFragment }
        waitItems(list(unpaid.childFragmentManager.fragments.single()), 0)
    }

    @Test
    fun messagesOfTwoTypesOpenTheirOrders() {
        val token = newUser("13570140003")
        val ship = shippingOrder(token)
        val truck = cancelledTruckOrder(token)

        val screen = open(MessageActivity::class.java)
        val list = view<RecyclerView>(screen, R.id.mLvDisplay)
        // The shipping order and the cancelled truck order each leave one message, so the list
        // holds 2, and a full first page shows no_more.
        waitItems(list, 2)
        assertEquals(app.getString(R.string.no_more), text(screen, R.id.mTvMore))
        // The truck message, made last, is expected at position 0 and the shipping one at position
        // 1. Each link opens its detail screen with the order code as orderId.
        for ((position, target) in listOf(0 to (ContainerTruckOrderDetailActivity::class to truck),
                1 to (ShippingSpaceOrderDetailActivity::class to ship))) {
            val message = item(list, position)
            assertTrue(message.findViewById<TextView>(R.id.mTvTime)!!.text.isNotBlank())
            Screens.clickLink(message.findViewById(R.id.mTvContent)!!)
            val intent = started()
            assertEquals(target.first.java.name, intent.component?.className)
            assertEquals(target.second, intent.getStringExtra("orderId"))
        }
    }

    @Test
    fun aFailedRefreshOfMessagesKeepsTheNextPageLoadable() {
        val token = newUser("13570140007")
        // Eleven cancelled orders leave eleven messages, one more than the first page of 10 shows.
        repeat(11) { cancelledTruckOrder(token) }
        val screen = open(MessageActivity::class.java)
        val list = view<RecyclerView>(screen, R.id.mLvDisplay)
        waitItems(list, 10)
        assertEquals(app.getString(R.string.get_more), text(screen, R.id.mTvMore))

        // the refresh fails: the backend no longer knows the session
        val login = AppManager.getInstance().loginEntity!!
        // The token is replaced through copy, so the refresh is rejected, and the real login is
        // put back before the next page is asked for.
        AppManager.getInstance().loginEntity = login.copy(token = "expired")
        // The refresh listener is private, so it is read through reflection and called directly,
        // as a pull-to-refresh gesture would call it.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(view(screen, R.id.mLayoutRefresh)).let { (it as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        waitToast("登录已失效，请重新登录")
        AppManager.getInstance().loginEntity = login
        // The failed refresh must not mark the list as ended; get_more still shows, so the next
        // page can still load.
        assertEquals(app.getString(R.string.get_more), text(screen, R.id.mTvMore))

        val scroll = view<NestedScrollView>(screen, R.id.mLayoutScroll)
        (NestedScrollView::class.java.getDeclaredField("mOnScrollChangeListener").apply { isAccessible = true }
            .get(scroll) as NestedScrollView.OnScrollChangeListener)
            .onScrollChange(scroll, 0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight, 0, 0)
        // The second page adds the one remaining message, 10 + 1 = 11, after which no_more shows.
        waitItems(list, 11)
        assertEquals(app.getString(R.string.no_more), text(screen, R.id.mTvMore))
    }

    @Test
    fun feedbackNeedsContentAndIsSentUnderTheChosenCategory() {
        newUser("13570140004")
        val screen = open(FeedBackActivity::class.java)
        val grid = view<RecyclerView>(screen, R.id.mLvDisplay)
        // The four categories arrive from the server before the submit without content, which is
        // refused with a toast.
        waitItems(grid, 4)
        screen.onSubmitClick(View(app))
        assertEquals(app.getString(R.string.please_input_feedback), toast())

        // The category at position 2 is chosen; the server must store it under that category's
        // name.
        item(grid, 2).findViewById<View>(R.id.mTvName)!!.performClick()
        Screens.type(screen, R.id.mEtInput, "no SMS after paying")
        screen.onSubmitClick(View(app))
        waitToast(app.getString(R.string.submit_success))
        assertTrue(screen.isFinishing)
        // The last feedback record is taken, so feedback sent by earlier tests does not matter.
        val sent = JSONArray(TestBackend.server.records("feedback")).let { it.getJSONObject(it.length() - 1) }
        assertEquals("no SMS after paying", sent.getString("content"))
        assertEquals("支付问题", sent.getString("category_name"))
    }

    @Test
    fun feedbackSentBeforeTheCategoriesArriveGoesWithoutOne() {
        newUser("13570140006")
        // the requests wait until the test lets them go, so the feedback is sent before the categories are in
        val io = TestScheduler()
        // Every io request scheduled while the screen opens and submits is held by the
        // TestScheduler until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler { io }
        val screen = try {
            open(FeedBackActivity::class.java).also {
                Screens.type(it, R.id.mEtInput, "no SMS after paying")
                it.onSubmitClick(View(app))
            }
        } finally {
            // The handler is reset in finally, so later tests get the normal io scheduler even if
            // opening fails. Work already queued stays on the TestScheduler.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        // The held requests now run in the order they were queued: the submit, then the
        // categories.
        io.triggerActions()
        waitToast("请选择反馈类型")
        waitItems(view(screen, R.id.mLvDisplay), 4)
        // The categories still arrive, and the screen stays open after the toast.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun addressesAreChosenAndDeleted() {
        val token = newUser("13570140005")
        for (name in listOf("Zhang", "Li")) {
            // Two addresses are made, Zhang first and then Li.
            post("users/address/create", token, "area_id" to "370211001", "address" to "$name Road 1", "truename" to name,
                "telephone" to "13570140005")
        }
        val choose = open(AddressMangementActivity::class.java,
            Intent(app, AddressMangementActivity::class.java).putExtra("isChoose", true))
        val choices = view<RecyclerView>(choose, R.id.mLvDisplay)
        waitItems(choices, 2)
        // Position 1 holds Zhang, so the list shows the later address first.
        item(choices, 1).performClick()
        // In choose mode, this tap returns the chosen AddressEntity in the result intent under
        // "selected".
        choose.onEditClick(View(app))
        assertEquals("Zhang", (shadowOf(choose).resultIntent.getSerializableExtra("selected") as AddressEntity).trueName)

        val manage = open(AddressMangementActivity::class.java)
        val list = view<RecyclerView>(manage, R.id.mLvDisplay)
        waitItems(list, 2)
        // The delete below is tried first with nothing selected and is refused with a toast.
        manage.onEditClick(View(app))
        manage.onDeleteClick(View(app))
        assertEquals(app.getString(R.string.please_selected_delete_item), toast())
        item(list, 0).performClick()
        // Li, at position 0, is deleted, which leaves only Zhang in the list and removes Li's
        // record on the server.
        manage.onDeleteClick(View(app))
        waitToast(app.getString(R.string.delete_success))
        waitItems(list, 1)
        assertEquals("Zhang", (item(list, 0).findViewById<TextView>(R.id.mTvName))!!.text.toString())
        assertTrue(!TestBackend.server.records("addresses").contains("Li Road 1"))
    }
}
