/*
 * Drives the container-truck flows end to end under Robolectric against the test backend. Each
 * test opens a screen, taps through pickers and forms with the Truck helpers, then checks two
 * things: the intent the app starts next, and the order record the backend holds. setUp logs in
 * before every test and tearDown calls Truck.closeAll afterwards. Orders made straight through
 * backend endpoints, such as the paid shipping order, become the data the screens then list and
 * bind. Prices, statuses and box counts asserted here come from the backend's data, so changing
 * that data changes the expected numbers.
 */
package com.norretix.seato.containertruck

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.TestBackend
import com.norretix.seato.containertruck.Truck.back
import com.norretix.seato.containertruck.Truck.count
import com.norretix.seato.containertruck.Truck.next
import com.norretix.seato.containertruck.Truck.open
import com.norretix.seato.containertruck.Truck.order
import com.norretix.seato.containertruck.Truck.started
import com.norretix.seato.containertruck.Truck.tap
import com.norretix.seato.containertruck.Truck.tapRow
import com.norretix.seato.containertruck.Truck.text
import com.norretix.seato.containertruck.Truck.waitFor
import com.norretix.seato.mvp.model.entity.AreaEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardEntity
import com.norretix.seato.service.CallCarService
import com.norretix.seato.ui.activity.AddressMangementActivity
import com.norretix.seato.ui.activity.HomeActivity
import com.norretix.seato.ui.activity.SplashActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckChoosePortActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckChoosePortAreaActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckChooseShippingSpaceActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckChooseYardActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckLoadingTimeActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckMyOrderActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckOrderDetailActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckPreferentialDetailActivity
import com.norretix.seato.ui.dialog.CallCarDialog
import com.norretix.seato.ui.dialog.CustomDialog
import com.norretix.seato.ui.dialog.PhotoPickerDialog
import com.norretix.seato.ui.dialog.ShareDialog
import com.norretix.seato.ui.fragment.home.ContainerTruckFragment
import com.norretix.seato.wxapi.WXEntryActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.Base64

/** Ordering a container truck: the tab, yard and area pickers, binding, the order, loading details and the call. */
@RunWith(RobolectricTestRunner::class)
class TruckOrderTest {

    /**
     * Runs before every test, so each screen is opened by a logged-in account.
     */
    @Before
    fun setUp() = Truck.login()

    @After
    fun tearDown() = Truck.closeAll()

    /**
     * Opens Home, switches to the container-truck tab and returns the activity with the tab
     * fragment's root view. The wait matters because the fragment appears only after the click: an
     * early lookup could find no fragment, or one without a view, and the first call on the return
     * line would then throw.
     */
    private fun truckTab(): Pair<HomeActivity, View> {
        val home = open(HomeActivity::class.java)
        home.find<View>(R.id.mTvTabContainerTruck).performClick()
        waitFor { home.supportFragmentManager.fragments.any { it is ContainerTruckFragment && it.view != null } }
        return home to home.supportFragmentManager.fragments.first { it is ContainerTruckFragment }.view!!
    }

    /**
     * Returns an activity's list only once it has at least one row, so callers can tap rows
     * without racing the load that fills it.
     */
    private fun list(a: android.app.Activity) = a.find<RecyclerView>(R.id.mLvDisplay).also { l -> waitFor { count(l) > 0 } }

    /** A paid shipping-space order of this account (WeChat pay, confirmed by the provider's notice). */
    private fun paidShippingOrder(): JSONObject {
        val created = Truck.post("orders/shipping/create", "shipping_id" to "1", "is_deposit" to 2,
                "container_nums" to """[{"shipping_container_id":"12","num":1}]""").getJSONObject("data")
        Truck.post("pay/wx/create", "order_code" to created.getString("order_code"), "type" to 1)
        TestBackend.server.completePayment(created.getString("order_code"))
        return created
    }

    @Test
    fun theTruckTabListsSpecialLinesAndFollowsACall() {
        // a stopped call is called again from its order and confirmed: the order list opens and the screens below close
        val code = Truck.calling().also { Truck.post("orders/truck/cancel-call", "order_code" to it) }
        val detail = open(ContainerTruckOrderDetailActivity::class.java,
                Intent(Truck.app, ContainerTruckOrderDetailActivity::class.java).putExtra("orderId", code))
        waitFor { detail.find<View>(R.id.mBtnCallCar).visibility == View.VISIBLE }
        detail.find<View>(R.id.mBtnCallCar).performClick()
        waitFor { Truck.isShown<CallCarDialog>() }
        // Tapping call starts CallCarService. The service is built from the intent it was started
        // with so that it really runs, and it is destroyed at the end of the test.
        val service = Robolectric.buildService(CallCarService::class.java, shadowOf(Truck.app).nextStartedService).create().startCommand(0, 1)
        Truck.shown<CallCarDialog>().find<View>(R.id.mBtnConfirm).performClick()
        assertTrue(detail.isFinishing)
        assertEquals(ContainerTruckMyOrderActivity::class.java.name, started(detail).component!!.className)

        // the app opened again, within the call
        val (home, tab) = truckTab()
        val lines = tab.find<RecyclerView>(R.id.mLvDisplay)
        // The tab lists two special lines and shows the preferential layout. Tapping the first
        // line opens line id 1.
        waitFor { count(lines) == 2 }
        assertEquals(View.VISIBLE, tab.find<View>(R.id.mLayoutPreferental).visibility)
        Truck.row(lines, 0).performClick()
        assertEquals("1", started(home).getStringExtra("id"))

        val calling = tab.find<View>(R.id.mLayoutCallCar)
        // While the service runs, the tab shows the ongoing call, and tapping it opens the same
        // order by its code. The banner hides once the call ends, and the order then has status 1.
        waitFor { calling.visibility == View.VISIBLE }
        calling.performClick()
        assertEquals(code, started(home).getStringExtra("orderId"))
        waitFor(Duration.ofSeconds(1)) { calling.visibility == View.GONE }
        assertEquals(1, order(code).getInt("status"))
        service.destroy()
    }

    @Test
    fun theTowingYardIsChosenPortByAreaByYard() {
        val (home, tab) = truckTab()
        tab.find<View>(R.id.mLayoutTowingAddress).performClick()
        // Each picker opens from the one before it, first port, then the area of that port, then
        // the yard, and the row text chooses each one.
        val ports = next(ContainerTruckChoosePortActivity::class.java, home)
        tapRow(list(ports), "青岛港")
        val areas = next(ContainerTruckChoosePortAreaActivity::class.java, ports)
        tapRow(list(areas), "前湾港区")
        val yards = next(ContainerTruckChooseYardActivity::class.java, areas)
        tapRow(list(yards), "前湾二号堆场")
        // Choosing the yard finishes all three pickers together. Home then starts the order
        // screen, passing a YardEntity with id 1002 and the yard's name.
        listOf(yards, areas, ports).forEach { assertTrue(it.isFinishing); back(it) }

        val order = started(home)
        assertEquals(ContainerTruckActivity::class.java.name, order.component!!.className)
        assertEquals(YardEntity("1002", "前湾二号堆场"), order.getSerializableExtra("yard"))
    }

    @Test
    fun thePackingAddressIsPickedDownToTheStreet() {
        val (home, tab) = truckTab()
        tab.find<View>(R.id.mLayoutPackingAddress).performClick()
        // pickArea walks the four-level area picker. The order screen then receives one AreaEntity
        // extra per level, under province, city, dist and street.
        Truck.pickArea(home, "山东省", "青岛市", "黄岛区", "薛家岛街道")

        val order = started(home)
        assertEquals(ContainerTruckActivity::class.java.name, order.component!!.className)
        assertEquals(listOf("山东省", "青岛市", "黄岛区", "薛家岛街道"),
                listOf("province", "city", "dist", "street").map { (order.getSerializableExtra(it) as AreaEntity).name })
    }

    @Test
    fun aPaidShippingOrderIsBoundFromTheTab() {
        val shipping = paidShippingOrder()
        val (home, tab) = truckTab()
        tab.find<View>(R.id.mLayoutBind).performClick()
        val choose = next(ContainerTruckChooseShippingSpaceActivity::class.java, home)
        val orders = list(choose)
        // The bind list shows the paid order with its start port. Choosing it passes the order id
        // and the destination port name to the order screen.
        assertEquals("青岛港", Truck.row(orders, 0).find<TextView>(R.id.mTvStart).text)
        Truck.row(orders, 0).performClick()
        back(choose)

        val order = started(home)
        assertEquals(ContainerTruckActivity::class.java.name, order.component!!.className)
        assertEquals(shipping.getString("id"), order.getStringExtra("orderId"))
        assertEquals("釜山 BUSAN", order.getStringExtra("endPortName"))
    }

    @Test
    fun anOrderIsPricedFromTheYardsBoxesAndCreated() {
        val shipping = paidShippingOrder()
        val screen = open(ContainerTruckActivity::class.java, Intent(Truck.app, ContainerTruckActivity::class.java)
                .putExtra("yard", YardEntity("1001", "前湾一号堆场")))
        (screen.find<View>(R.id.mTvPackingAddress).parent as View).performClick()
        // Here the packing address is picked from the order screen itself rather than from the
        // tab.
        Truck.pickArea(screen, "山东省", "青岛市", "黄岛区", "薛家岛街道")
        val pager = screen.find<ViewPager>(R.id.mVpDisplay)
        // The box pager fills to four pages once yard and address are set. The loading-time button
        // stays disabled while no box is chosen.
        waitFor { pager.adapter?.count == 4 }
        assertEquals("山东省-青岛市-黄岛区-薛家岛街道", text(screen, R.id.mTvPackingAddress))
        assertFalse(screen.find<View>(R.id.mBtnLoadingTime).isEnabled)

        // bind the shipping order: its one 20GP box is chosen at once (900.00 at this yard)
        tap(screen, R.string.lbl_bind_shipping_space)
        val choose = next(ContainerTruckChooseShippingSpaceActivity::class.java, screen)
        val orders = list(choose)
        Truck.row(orders, 0).performClick()
        back(choose)
        waitFor { text(screen, R.id.mTvTotalMoney) == "900.00" }
        // one more 40GP box (1300.00)
        val page = (pager.adapter as PagerAdapter).instantiateItem(pager, 1) as View
        // Page 1 is the 40GP page, and instantiateItem returns its view so its plus can be tapped:
        // 900.00 plus 1300.00 gives 2200.00.
        page.find<View>(R.id.mLayoutPlus).performClick()
        assertEquals("2200.00", text(screen, R.id.mTvTotalMoney))

        // The loading-time button creates the order. The screen then finishes, and the next screen
        // receives the new order code.
        screen.find<View>(R.id.mBtnLoadingTime).performClick()
        waitFor { screen.isFinishing }
        val code = started(screen).getStringExtra("orderId")!!
        val created = order(code)
        // A just-created order has status -1, one truck row per box (two here), and the bound
        // shipping order's code.
        assertEquals(-1, created.getInt("status"))
        assertEquals("2200.00", created.getString("total_price"))
        assertEquals(2, created.getJSONArray("orders_truck_list").length())
        assertEquals(shipping.getString("order_code"), created.getString("orders_shipping_code"))
    }

    @Test
    fun aSpecialLineOpensFromItsLinkIsSharedAndBooked() {
        // The deep link carries line id 1. Idling the main looper for 3 s lets the splash screen
        // hand over to the special-line detail.
        val splash = open(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("seato://app/truck-preference?id=1")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val line = next(ContainerTruckPreferentialDetailActivity::class.java, splash)
        waitFor { text(line, R.id.mTvTitle).isNotEmpty() }
        assertEquals("黄岛-前湾港特惠专线", text(line, R.id.mTvTitle))

        // Sharing to WeChat goes through the share dialog. Opening WXEntryActivity with the intent
        // that was started lets it report back, which shows the share-success toast.
        tap(line, R.string.lbl_share)
        Truck.shown<ShareDialog>().find<View>(R.id.mLayoutWx).performClick()
        open(WXEntryActivity::class.java, shadowOf(Truck.app).nextStartedActivity)
        assertEquals(line.getString(R.string.share_success), Truck.toast())

        // a bound shipping order chooses its box; unbinding it chooses none again
        paidShippingOrder()
        tap(line, R.string.lbl_bind_shipping_space)
        val choose = next(ContainerTruckChooseShippingSpaceActivity::class.java, line)
        Truck.row(list(choose), 0).performClick()
        back(choose)
        val pager = line.find<ViewPager>(R.id.mVpDisplay)
        val boxes = line.find<RecyclerView>(R.id.mLvContainerSubTotalDisplay)
        // After binding, the subtotal list holds the one box. Unbinding installs a new pager
        // adapter, so the test waits for a different adapter instance, then expects an empty
        // subtotal list and a disabled button.
        waitFor { count(boxes) == 1 }
        val bound = pager.adapter
        tap(line, R.string.unbind)
        waitFor { pager.adapter !== bound }
        assertEquals(0, count(boxes))
        assertFalse(line.find<View>(R.id.mBtnLoadingTime).isEnabled)

        (line.find<View>(R.id.mTvTowingAddress).parent as View).performClick()
        // On this screen the towing picker begins at the area level, not the port level; area and
        // yard are chosen, then both pickers are passed back.
        val areas = next(ContainerTruckChoosePortAreaActivity::class.java, line)
        tapRow(list(areas), "前湾港区")
        val yards = next(ContainerTruckChooseYardActivity::class.java, areas)
        tapRow(list(yards), "前湾一号堆场")
        back(yards)
        back(areas)
        ((pager.adapter as PagerAdapter).instantiateItem(pager, 0) as View).find<View>(R.id.mLayoutPlus).performClick()
        // Page 0's plus adds one box of the first type at yard 1001, which prices at 600.00.
        assertEquals("600.00", text(line, R.id.mTvTotalMoney))

        line.find<View>(R.id.mBtnLoadingTime).performClick()
        waitFor { line.isFinishing }
        val booked = order(started(line).getStringExtra("orderId")!!)
        // An order booked from a special line has type 2.
        assertEquals(2, booked.getInt("type"))
        assertEquals("600.00", booked.getString("total_price"))
    }

    @Test
    fun loadingDetailsAreSentAndTheCallEndsWhenADriverTakesIt() {
        // newOrder gives a fresh truck order whose loading form shows one truck row.
        val code = Truck.newOrder()
        val form = open(ContainerTruckLoadingTimeActivity::class.java,
                Intent(Truck.app, ContainerTruckLoadingTimeActivity::class.java).putExtra("orderId", code))
        val trucks = form.find<RecyclerView>(R.id.mLvDisplay)
        waitFor { trucks.childCount == 1 }
        tap(form, R.string.lbl_call_a_truck)
        // Calling with the form empty stops at the first check, the ocean vessel.
        assertEquals(form.getString(R.string.please_input_ocean_vessel), Truck.toast())

        // Fills the order-level fields by id. The port cutting time and the row's loading time are
        // then set through the time picker.
        mapOf(R.id.mEtOceanVessel to "海通1号", R.id.mEtVoyageNumber to "V21E", R.id.mEtDetailedAddress to "港城路1号",
                R.id.mEtBillOfLadingNo to "BL0001", R.id.mEtContactPeople to "张三", R.id.mEtContactNumber to "13800000000")
                .forEach { (id, value) -> form.find<EditText>(id).setText(value) }
        (form.find<View>(R.id.mTvPortCuttingTime).parent as View).performClick()
        Truck.pickTime(form)
        val row = trucks.getChildAt(0)
        row.find<View>(R.id.mLayoutLoadingTime).performClick()
        Truck.pickTime(form)
        // a 20GP truck carries at most 20 t
        row.find<EditText>(R.id.mEtCargoWeight).setText("25")
        tap(form, R.string.lbl_call_a_truck)
        assertEquals(form.getString(R.string.cargo_weight_error), Truck.toast())
        // a lone decimal point is no weight
        row.find<EditText>(R.id.mEtCargoWeight).setText(".")
        tap(form, R.string.lbl_call_a_truck)
        assertEquals(form.getString(R.string.please_input_cargo_weight), Truck.toast())
        // 18 t is within the 20 t limit, so the weight checks pass.
        row.find<EditText>(R.id.mEtCargoWeight).setText("18")
        // a 20GP box is placed on the chassis: the place leads the remark
        assertEquals(View.VISIBLE, row.find<View>(R.id.mLayoutBoxPlace).visibility)
        // Choosing the middle place puts "中" ahead of the remark, as the remark assertion below
        // shows.
        row.find<View>(R.id.mTvMiddle).performClick()
        row.find<EditText>(R.id.mEtRemark).setText("轻放")
        tap(form, R.string.lbl_call_a_truck)

        // With every check passed, the details are sent and the call dialog shows. The order is
        // now status 0 with the typed vessel, the weight stored as text, and the place joined
        // ahead of the remark.
        waitFor { Truck.isShown<CallCarDialog>() }
        val sent = order(code)
        assertEquals(0, sent.getInt("status"))
        assertEquals("海通1号", sent.getString("ship_name"))
        assertEquals("18", sent.getJSONArray("orders_truck_list").getJSONObject(0).getString("weight"))
        assertEquals("放箱位置 : 中 , 轻放", sent.getJSONArray("orders_truck_list").getJSONObject(0).getString("remark"))

        // the service polls the call; the stand-in's dispatcher answers with a driver at the seventh poll
        val call = shadowOf(Truck.app).nextStartedService
        // The started service intent carries the order code. Once the service runs and a driver
        // takes the call, the form finishes with the call toast and opens the order list on the
        // same code, now status 1.
        assertEquals(code, call.getStringExtra("orderId"))
        val service = Robolectric.buildService(CallCarService::class.java, call).create().startCommand(0, 1)
        waitFor(Duration.ofSeconds(1)) { form.isFinishing }
        assertEquals(form.getString(R.string.call_the_car), Truck.toast())
        assertEquals(code, started(form).getStringExtra("orderId"))
        assertEquals(ContainerTruckMyOrderActivity::class.java.name, started(form).component!!.className)
        assertEquals(1, order(code).getInt("status"))
        service.destroy()
    }

    @Test
    fun anAddressIsSavedFromTheFormAndChosenBackFromMyAddresses() {
        // nanoTime makes the street unique, so the book row found later is the one saved here and
        // not one left from an earlier run.
        val street = "港城路${System.nanoTime()}号"
        val form = open(ContainerTruckLoadingTimeActivity::class.java,
                Intent(Truck.app, ContainerTruckLoadingTimeActivity::class.java).putExtra("orderId", Truck.newOrder()))
        waitFor { form.find<RecyclerView>(R.id.mLvDisplay).childCount == 1 }
        val fields = listOf(R.id.mEtDetailedAddress, R.id.mEtContactPeople, R.id.mEtContactNumber).map { form.find<EditText>(it) }
        fields.zip(listOf(street, "李四", "13900000009")).forEach { (field, value) -> field.setText(value) }
        // Adding an address asks for confirmation, and the dialog's right button saves it, as the
        // add-success toast confirms. The fields are then cleared, so the last assertion can pass
        // only if choosing from the book fills them again.
        form.find<View>(R.id.mTvAddAddress).performClick()
        Truck.shown<CustomDialog>().find<View>(R.id.mBtnRight).performClick()
        waitFor { Truck.toast() == form.getString(R.string.add_success) }
        fields.forEach { it.setText("") }

        form.find<View>(R.id.mTvMyAddress).performClick()
        val book = next(AddressMangementActivity::class.java, form)
        val saved = list(book)
        (0 until count(saved)).first { Truck.showing(Truck.row(saved, it), street) != null }.let { Truck.row(saved, it).performClick() }
        book.find<View>(R.id.mTvEdit).performClick()
        back(book)
        assertEquals(listOf(street, "李四", "13900000009"), fields.map { it.text.toString() })
    }

    @Test
    fun aSuitcasePhotoFromTheAlbumIsUploadedToTheOrder() {
        // Camera and storage permissions are granted up front so no permission prompt interrupts
        // the photo picker.
        shadowOf(Truck.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        val code = Truck.newOrder()
        val form = open(ContainerTruckLoadingTimeActivity::class.java,
                Intent(Truck.app, ContainerTruckLoadingTimeActivity::class.java).putExtra("orderId", code))
        waitFor { form.find<RecyclerView>(R.id.mLvDisplay).childCount == 1 }
        form.find<View>(R.id.mLayoutSuitcase).performClick()
        Truck.shown<PhotoPickerDialog>().find<View>(R.id.mTvAlbum).performClick()
        // The album choice starts an activity for result with request code 1001, and the test
        // answers that same code.
        assertEquals(1001, shadowOf(form).nextStartedActivityForResult.requestCode)
        // The companion's Base64 PNG is written to a cache file whose Uri is returned as the
        // picked photo. A successful upload shows the toast and stores a path under
        // uploads/orders_truck/ in the order's container_img.
        val picked = File(form.cacheDir, "suitcase.png").apply { writeBytes(Base64.getDecoder().decode(PNG)) }
        Truck.result(form, 1001, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitFor { Truck.toast() == form.getString(R.string.upload_success) }
        assertTrue(order(code).getString("container_img").contains("uploads/orders_truck/"))
    }

    companion object {
        /**
         * Base64 text of the image file that the upload test writes and returns as the album pick.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="
    }
}
