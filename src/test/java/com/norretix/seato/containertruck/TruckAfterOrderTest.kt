/*
 * Exercises the screens that follow a placed truck order. Each test builds the order it needs on
 * the server through Truck (new, calling, dispatched, paid) and then drives the app's screens
 * against it. Assertions read back both the screen and the server's copy of the order, so each
 * step is checked where the app shows it and where it is stored. setUp signs in again for every
 * test because each runs with a new application. tearDown closes every screen and forgets the
 * parent links.
 */
package com.norretix.seato.containertruck

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps2d.MapView
import com.norretix.seato.R
import com.norretix.seato.TestBackend
import com.norretix.seato.containertruck.Truck.back
import com.norretix.seato.containertruck.Truck.count
import com.norretix.seato.containertruck.Truck.next
import com.norretix.seato.containertruck.Truck.open
import com.norretix.seato.containertruck.Truck.order
import com.norretix.seato.containertruck.Truck.started
import com.norretix.seato.containertruck.Truck.tap
import com.norretix.seato.containertruck.Truck.text
import com.norretix.seato.containertruck.Truck.waitFor
import com.norretix.seato.mvp.model.entity.FinancialPaymentEntity
import com.norretix.seato.ui.activity.FinancialPaymentActivity
import com.norretix.seato.ui.activity.PhotoPreviewActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckCancelDriverActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckLoadingTimeActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckMyOrderActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckOrderDetailActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckPayConfirmActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckPhotoActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckStatusActivity
import com.norretix.seato.ui.dialog.CallCarDialog
import com.norretix.seato.ui.dialog.CustomDialog
import com.norretix.seato.ui.dialog.LoadingDialog
import com.norretix.seato.ui.dialog.PayPasswordDialog
import com.norretix.seato.ui.dialog.PhotoPickerDialog
import com.norretix.seato.wxapi.WXEntryActivity
import com.norretix.seato.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.math.BigDecimal
import java.util.Base64

/** After a truck order is placed: detail, photos, tracking, cancelling a driver, my orders, paying. */
@RunWith(RobolectricTestRunner::class)
class TruckAfterOrderTest {

    @Before
    fun setUp() = Truck.login()

    @After
    fun tearDown() = Truck.closeAll()

    /**
     * Opens a screen with one string extra, as the screen before it would start it.
     */
    private fun <T : Activity> openFor(cls: Class<T>, key: String, value: String) = open(cls, Intent(Truck.app, cls).putExtra(key, value))

    /**
     * Read from the server, not from the screen.
     */
    private fun status(code: String) = order(code).getInt("status")

    /**
     * Clicks the right button of the confirm dialog shown last.
     */
    private fun confirm() = Truck.shown<CustomDialog>().find<View>(R.id.mBtnRight).performClick()

    /**
     * Counts only VISIBLE; a GONE or INVISIBLE view is not shown.
     */
    private fun shown(a: Activity, id: Int) = a.find<View>(id).visibility == View.VISIBLE

    /** The order's own cancel button (each truck row has one with the same id). */
    private fun cancelOrder(detail: Activity) = (detail.find<View>(R.id.mBtnPay).parent as View).find<TextView>(R.id.mBtnCancel)

    @Test
    fun theOrderDetailStopsTheCallCallsAgainCancelsAndGoesToPay() {
        // A calling order shows the stop button once the detail has loaded.
        val code = Truck.calling()
        val detail = openFor(ContainerTruckOrderDetailActivity::class.java, "orderId", code)
        waitFor { shown(detail, R.id.mBtnStop) }
        detail.find<View>(R.id.mBtnStop).performClick()
        confirm()
        waitFor { shown(detail, R.id.mBtnCallCar) }
        assertEquals(4, status(code))
        // Stopping also starts a service with stop set; taking that start consumes it.
        assertTrue(shadowOf(Truck.app).nextStartedService.getBooleanExtra("stop", false))

        detail.find<View>(R.id.mBtnCallCar).performClick()
        waitFor { Truck.isShown<CallCarDialog>() }
        // Calling again has put the order back to 0 on the server by the time the dialog shows;
        // cancelling the dialog must return it to 4.
        assertEquals(0, status(code))
        Truck.shown<CallCarDialog>().find<View>(R.id.mBtnCancel).performClick()
        waitFor { status(code) == 4 && shown(detail, R.id.mBtnCallCar) }

        cancelOrder(detail).performClick()
        confirm()
        // The cancel button's text turns to the cancelled label once the detail reloads.
        waitFor { cancelOrder(detail).text == detail.getString(R.string.order_status_cancel) }
        assertEquals(5, status(code))

        val unpaid = Truck.dispatched()
        val toPay = openFor(ContainerTruckOrderDetailActivity::class.java, "orderId", unpaid)
        waitFor { shown(toPay, R.id.mBtnPay) }
        toPay.find<View>(R.id.mBtnPay).performClick()
        // Pay only starts the next screen here; the test checks that this screen receives the
        // order code.
        assertEquals(unpaid, started(toPay).getStringExtra("orderId"))
    }

    @Test
    fun aCargoPhotoIsViewedReplacedFromTheAlbumAndSaved() {
        // Granted up front so the save and album paths do not stop at a permission request.
        shadowOf(Truck.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        val code = Truck.newOrder()
        // Gives the order a cargo photo the server already holds, so the photo screen has
        // something to load.
        Truck.post("orders/truck/update-img", "order_code" to code, "goods_img" to "uploads/seed/image.png", "container_img" to "")
        val detail = openFor(ContainerTruckOrderDetailActivity::class.java, "orderId", code)
        // The address appears once the detail has loaded; only then can the cargo area be opened.
        waitFor { text(detail, R.id.mTvPackingAddress).isNotEmpty() }
        detail.find<View>(R.id.mLayoutIncomingGoods).performClick()
        val photo = next(ContainerTruckPhotoActivity::class.java, detail)
        waitFor { photo.find<ImageView>(R.id.mIvImage).drawable != null }

        // where the download folder cannot be made, the save says so
        val folder = File(Environment.getExternalStorageDirectory(), "DCIM/Download")
        // A plain file takes the folder's path, so making the folder fails. The save then reports
        // failure and the loading dialog is gone.
        folder.deleteRecursively()
        folder.parentFile!!.mkdirs()
        folder.writeText("")
        tap(photo, R.string.lbl_save)
        waitFor { Truck.toast() == "图片保存失败" }
        assertFalse(Truck.isShown<LoadingDialog>())
        // With the file removed, the folder can be made and the save succeeds.
        folder.delete()
        tap(photo, R.string.lbl_save)
        waitFor { Truck.toast()?.startsWith("图片已保存到") == true }

        tap(photo, R.string.lbl_upload)
        Truck.shown<PhotoPickerDialog>().find<View>(R.id.mTvAlbum).performClick()
        // Choosing the album starts a request with code 1001, which the result below must match.
        assertEquals(1001, shadowOf(photo).nextStartedActivityForResult.requestCode)
        // The picked image is written to the cache folder from TruckOrderTest.PNG and handed back
        // as a file URI.
        val picked = File(photo.cacheDir, "picked.png").apply { writeBytes(Base64.getDecoder().decode(TruckOrderTest.PNG)) }
        Truck.result(photo, 1001, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitFor { Truck.toast() == photo.getString(R.string.upload_success) }
        val uploaded = order(code).getString("goods_img")
        // The server keeps the new upload under its truck-order folder.
        assertTrue(uploaded.contains("uploads/orders_truck/"))

        photo.onBackPressed()
        // onBackPressed sets the result to the uploaded path, and back then hands it to the
        // detail.
        assertEquals(uploaded, shadowOf(photo).resultIntent.getStringExtra("image"))
        back(photo)
    }

    @Test
    fun aTruckIsTrackedOnTheMapItsStepConfirmedAndItsPlaceShared() {
        // A paid order has a driver, whose progress the status screen shows by truck id.
        val code = Truck.paid()
        val truck = order(code).getJSONArray("orders_truck_list").getJSONObject(0)
        val screen = openFor(ContainerTruckStatusActivity::class.java, "id", truck.getString("id"))
        val map = screen.find<MapView>(R.id.mLayoutMap)
        // The marker's label view exists inside the map only after the truck's data has loaded.
        waitFor { map.findViewById<TextView>(R.id.mTvName) != null }
        assertEquals(truck.getString("driver_truename"), text(screen, R.id.mTvDriverName))
        assertEquals("提箱", map.find<TextView>(R.id.mTvName).text.toString())
        assertEquals(screen.getString(R.string.driver_status_take_box_confirm), text(screen, R.id.mBtnOperation))

        screen.find<View>(R.id.mIvStatus2).performClick()
        // Tapping the step photo must start a preview.
        next(PhotoPreviewActivity::class.java, screen)

        screen.find<View>(R.id.mBtnOperation).performClick()
        // Confirming advances the driver's step on the server, and the screen reloads.
        confirm()
        waitFor { text(screen, R.id.mBtnOperation) == screen.getString(R.string.driver_status_loading_confirm) }
        // the reload moves the one marker to the new step
        waitFor { map.findViewById<TextView>(R.id.mTvName)?.text == "装货" }
        assertEquals(1, map.map.mapScreenMarkers.size)
        // Checked on the server's driver record as well as on screen.
        assertEquals("28", Truck.get("orders/truck/order-driver-info", "id" to truck.getString("id"))
                .getJSONObject("data").getString("logistics_category_id"))

        screen.find<View>(R.id.mTvShare).performClick()
        // Opening the started entry screen with its intent plays WeChat's answer to the share.
        open(WXEntryActivity::class.java, shadowOf(Truck.app).nextStartedActivity)
        assertEquals(screen.getString(R.string.share_success), Truck.toast())
    }

    @Test
    fun oneDriverIsCancelledWithAReason() {
        val code = Truck.dispatched()
        val detail = openFor(ContainerTruckOrderDetailActivity::class.java, "orderId", code)
        val trucks = detail.find<RecyclerView>(R.id.mLvDisplay)
        // The dispatched order has one truck, and that row's cancel button is reached through a
        // freshly bound row.
        waitFor { count(trucks) == 1 }
        Truck.row(trucks, 0).find<View>(R.id.mBtnCancel).performClick()
        val cancel = next(ContainerTruckCancelDriverActivity::class.java, detail)
        val reasons = cancel.find<RecyclerView>(R.id.mLvDisplay)
        // Waits for the four reasons to load.
        waitFor { count(reasons) == 4 }

        tap(cancel, R.string.confirm)
        // Confirming with no reason chosen only gives a toast.
        assertEquals("请选择取消原因", Truck.toast())
        Truck.tapRow(reasons, "司机迟到")
        cancel.find<EditText>(R.id.mEtInput).setText("改天再来")
        tap(cancel, R.string.confirm)
        waitFor { cancel.isFinishing }
        assertEquals("取消成功", Truck.toast())
        val row = order(code).getJSONArray("orders_truck_list").getJSONObject(0)
        assertEquals(4, row.getInt("status"))
        // The remark is the chosen reason and the typed text joined by a space.
        assertEquals("司机迟到 改天再来", row.getString("remark"))

        back(cancel)
        // With its only truck cancelled, the reloaded detail shows the order cancelled, and the
        // server agrees with status 5.
        waitFor { cancelOrder(detail).text == detail.getString(R.string.order_status_cancel) }
        assertEquals(5, status(code))
    }

    @Test
    fun myOrdersAreListedByStatusAndEachOpensWhereItStands() {
        val fresh = Truck.newOrder()
        val mine = open(ContainerTruckMyOrderActivity::class.java)
        val pager = mine.find<ViewPager>(R.id.mVpDisplay)
        // The first four fragments, taken from the pager's adapter; list is null until a tab's
        // view exists.
        val tabs = (0..3).map { (pager.adapter as FragmentPagerAdapter).getItem(it) }
        fun list(tab: Int) = tabs[tab].view?.find<RecyclerView>(R.id.mLvDisplay)
        // A missing list counts as 0. ?: binds tighter than >, so each side reads as (count ?: 0)
        // > 0.
        waitFor { list(0)?.let { count(it) } ?: 0 > 0 && list(3)?.let { count(it) } ?: 0 > 0 }

        // The newest order heads tab 0, still waiting for its details, and opens the loading-time
        // form with its code.
        val first = Truck.row(list(0)!!, 0)
        assertEquals(mine.getString(R.string.order_status_improved), first.find<TextView>(R.id.mTvStatus).text)
        first.performClick()
        val form = started(mine)
        assertEquals(ContainerTruckLoadingTimeActivity::class.java.name, form.component!!.className)
        assertEquals(fresh, form.getStringExtra("orderId"))

        // Tab 3's first row is a finished order, and it opens the detail.
        val done = Truck.row(list(3)!!, 0)
        assertEquals(mine.getString(R.string.order_status_finish), done.find<TextView>(R.id.mTvStatus).text)
        done.performClick()
        assertEquals(ContainerTruckOrderDetailActivity::class.java.name, started(mine).component!!.className)
        // The first load of tab 0 shows at most ten rows.
        assertTrue(count(list(0)!!) <= 10)
    }

    /**
     * Opens the pay screen and waits until the balance text shows it has loaded.
     */
    private fun payScreen(code: String) = openFor(ContainerTruckPayConfirmActivity::class.java, "orderId", code)
            .also { pay -> waitFor { text(pay, R.id.mTvBalance).isNotEmpty() } }

    @Test
    fun payingFromTheBalanceTakesThePayPasswordAndMovesTheBalance() {
        val code = Truck.dispatched()
        // The account's balance on the server before paying, as an exact decimal.
        val before = BigDecimal(TestBackend.server.balance(TestBackend.MOBILE))
        val pay = payScreen(code)
        pay.find<View>(R.id.mLayoutBalance).performClick()
        pay.find<View>(R.id.mBtnPay).performClick()
        val password = Truck.shown<PayPasswordDialog>()
        password.find<EditText>(R.id.mEtPasswrod).setText("123456")
        // The password dialog is the one the pay button opened; its right button submits the
        // password.
        password.find<View>(R.id.mBtnRight).performClick()

        waitFor { pay.isFinishing }
        // A paid order leaves the pay screen for my orders.
        assertEquals(ContainerTruckMyOrderActivity::class.java.name, started(pay).component!!.className)
        assertEquals(2, status(code))
        // The balance drops by exactly the total shown, e.g. 100.00 less 30.00 leaves 70.00.
        // BigDecimal.equals also compares scale, so 70.0 would not equal 70.00.
        assertEquals(before - BigDecimal(text(pay, R.id.mTvTotalMoney)), BigDecimal(TestBackend.server.balance(TestBackend.MOBILE)))
    }

    @Test
    fun specialLineOrdersRefuseRedPackets() {
        // type 2 makes a special-line order; its red packet row is the label's parent.
        val pay = payScreen(Truck.dispatched(type = 2))
        (pay.find<View>(R.id.mTvRedPackage).parent as View).performClick()
        assertEquals("特惠专线不能使用红包", Truck.toast())
    }

    @Test
    fun weChatPayReturnsToMyOrdersAndTheProvidersNoticePaysTheOrder() {
        val code = Truck.dispatched()
        val pay = payScreen(code)
        // Sets the result the next WeChat pay hands back.
        WXAPIFactory.setNextPayResult(0)
        pay.find<View>(R.id.mLayoutWx).performClick()
        pay.find<View>(R.id.mBtnPay).performClick()
        // peek leaves the start in place, so the next line can take its intent.
        waitFor { shadowOf(Truck.app).peekNextStartedActivity()?.component?.className == WXPayEntryActivity::class.java.name }
        open(WXPayEntryActivity::class.java, shadowOf(Truck.app).nextStartedActivity)
        waitFor { pay.isFinishing }
        assertEquals(ContainerTruckMyOrderActivity::class.java.name, started(pay).component!!.className)
        // The app's return alone does not pay the order; only the server's payment notice moves it
        // on.
        assertEquals(1, status(code))
        TestBackend.server.completePayment(code)
        assertEquals(2, status(code))

        // paid now: an Alipay order for it is refused, and the pay screen stays usable
        val again = payScreen(code)
        again.find<View>(R.id.mLayoutZfb).performClick()
        again.find<View>(R.id.mBtnPay).performClick()
        waitFor { Truck.toast() == "订单当前状态不能支付" }
        // The refusal must also take the loading dialog down.
        assertFalse(Truck.isShown<LoadingDialog>())
    }

    @Test
    fun aPayerIsNotifiedToPayTheOrder() {
        // Adds a payer with an SMS code the server issued, so the choice screen has a row to pick.
        Truck.post("users/payer/send-tel", "telephone" to "13911112222")
        Truck.post("users/payer/create", "telephone" to "13911112222", "name" to "财务王",
                "code" to TestBackend.server.lastSmsCode("13911112222"))
        val code = Truck.dispatched()
        val pay = payScreen(code)
        pay.find<View>(R.id.mLayoutPayFinance).performClick()
        val choose = next(FinancialPaymentActivity::class.java, pay)
        waitFor { count(choose.find<RecyclerView>(R.id.mLvDisplay)) > 0 }
        choose.find<View>(R.id.mTvOperation).performClick()
        // The pick is read from the result before back hands it to the pay screen.
        val payer = shadowOf(choose).resultIntent.getSerializableExtra("financialPayment") as FinancialPaymentEntity
        back(choose)
        // With a payer chosen, the pay button becomes the notify-finance action.
        assertEquals(pay.getString(R.string.notice_finance), text(pay, R.id.mBtnPay))

        pay.find<View>(R.id.mBtnPay).performClick()
        confirm()
        waitFor { pay.isFinishing }
        // Notifying records the chosen payer on the order.
        assertEquals(payer.id, order(code).getString("users_payer_id"))
    }
}
