/*
 * Checks the Home tab under Robolectric against the test backend: the banner and article feed with
 * its paging, the new-year red-packet popup, port choice and how it reloads both Home and the
 * shipping-space tab, and the web page screen. setUp logs in and has AppManager init from the
 * application. tearDown undoes what tests change (the location system properties, open screens,
 * shared preferences), then inits AppManager again so its held ports follow the cleared
 * preferences. Tests advance the app with TestBackend.idleUntil and assert on views and on the
 * intents the app starts.
 */
package com.norretix.seato.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.TestBackend
import com.norretix.seato.app.BaseApplication
import com.norretix.seato.config.PreferenceKeys
import com.norretix.seato.manager.AppManager
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.shippingspace.Seato
import com.norretix.seato.shippingspace.v
import com.norretix.seato.ui.activity.ChoosePortActivity
import com.norretix.seato.ui.activity.HomeActivity
import com.norretix.seato.ui.activity.WebActivity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceOnlineActivity
import com.norretix.seato.ui.dialog.NewYearRedPacketDialog
import com.norretix.seato.ui.fragment.home.HomeFragment
import com.norretix.seato.ui.fragment.home.ShippingSpaceFragment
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
import java.net.URL
import java.time.Duration

/** The Home tab, its red-packet campaign, the port filter and the web page. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Robolectric's application for the running test, read again on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.server
        TestBackend.login()
        AppManager.getInstance().init(app as BaseApplication)
    }

    @After
    fun tearDown() {
        System.clearProperty("seato.location.lat")
        System.clearProperty("seato.location.lng")
        Seato.closeAll()
        // later tests find the port filter as a fresh start leaves it
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        // Running init after the clear makes AppManager's in-memory ports follow the emptied
        // preferences.
        AppManager.getInstance().init(app as BaseApplication)
    }

    /**
     * Opens HomeActivity and returns its HomeFragment; first throws if the activity holds none.
     */
    private fun home(): HomeFragment {
        val activity = Seato.open(HomeActivity::class.java)
        return activity.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
    }

    /**
     * Looks a view up in the fragment's root view; both !! throw if that view is not created yet
     * or the id is absent.
     */
    private fun <T : View> HomeFragment.find(id: Int): T = view!!.findViewById(id)!!

    @Test
    fun homeFeedShowsBannersAndArticlesPagesOnAndOpensByType() {
        val home = home()
        val list = home.find<RecyclerView>(R.id.mLvDisplay)
        TestBackend.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // all ports: four banners on a looping pager, five articles three a page
        val pager = home.find<ViewPager>(R.id.mVpDisplay)
        // The banner pager reports Int.MAX_VALUE pages so it can loop. It starts at 4000, which is
        // 1000 rounds of four banners, so the first banner shows. After 5 s of looper time it is
        // at 4001, the second banner.
        assertEquals(Int.MAX_VALUE, pager.adapter!!.count)
        assertEquals(4000, pager.currentItem)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(4001, pager.currentItem)
        // The first page holds three of the five articles.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(app.getString(R.string.get_more), home.find<TextView>(R.id.mTvMore).text)

        val scroll = home.find<NestedScrollView>(R.id.mLayoutScroll)
        // The scroll view is measured and laid out at 480 by 400 so it has a size. Scrolling to
        // the child's height minus 400 reaches the bottom, which loads the next page: the count
        // becomes five and the footer says no more.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        scroll.layout(0, 0, 480, 400)
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        TestBackend.idleUntil { list.adapter!!.itemCount == 5 }
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals(app.getString(R.string.no_more), home.find<TextView>(R.id.mTvMore).text)

        // the first article (type 3) opens its H5 page; the second banner (type 4) its shipping space
        list.layout(0, 0, 480, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val article = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, article.component!!.className)
        assertEquals(HttpManager.getInstance().getArticleUrl("1"), article.getStringExtra("url"))
        (pager.adapter!!.instantiateItem(pager, 4001) as View).performClick()
        val banner = shadowOf(app).nextStartedActivity
        assertEquals(ShippingSpaceOnlineActivity::class.java.name, banner.component!!.className)
        assertEquals("1", banner.getStringExtra("id"))
    }

    @Test
    fun newYearCampaignPopsUpOnceForAUserAndItsButtonsOpenTheEventPage() {
        Seato.newUser("13788880801")
        val home = home()
        TestBackend.idleUntil { home.find<View>(R.id.mIvNewYearRedPackage).visibility == View.VISIBLE }
        // single() also checks that exactly one popup was shown. Both its get button and the Home
        // icon open the event URL.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<NewYearRedPacketDialog>().single()
        dialog.v<View>(R.id.mBtnGet).performClick()
        assertEquals(HttpManager.getInstance().getEventUrl(), shadowOf(app).nextStartedActivity.getStringExtra("url"))

        home.find<View>(R.id.mIvNewYearRedPackage).performClick()
        assertEquals(HttpManager.getInstance().getEventUrl(), shadowOf(app).nextStartedActivity.getStringExtra("url"))
        // the server shows the popup once: the next start of Home shows the icon only
        val again = home()
        TestBackend.idleUntil { again.find<View>(R.id.mIvNewYearRedPackage).visibility == View.VISIBLE }
        // A second Home start leaves the shown-popup count at one while the icon still shows, so
        // the popup was not shown again.
        assertEquals(1, ShadowDialog.getShownDialogs().filterIsInstance<NewYearRedPacketDialog>().size)
    }

    @Test
    fun choosingPortsSavesThemAndReloadsBothTabs() {
        val home = home()
        val activity = home.activity as HomeActivity
        TestBackend.idleUntil { (home.find<RecyclerView>(R.id.mLvDisplay).adapter?.itemCount ?: 0) > 0 }
        // The shipping tab is opened first and its past-deals list loaded, so the later check can
        // see that list reload after the port change.
        activity.v<View>(R.id.mTvTabShippingSpace).performClick()
        TestBackend.idleUntil { activity.supportFragmentManager.fragments.any { it is ShippingSpaceFragment } }
        val shipping = activity.supportFragmentManager.fragments.first { it is ShippingSpaceFragment }
        val old = shipping.view!!.v<RecyclerView>(R.id.mLvOldDiscountDisplay)
        TestBackend.idleUntil { (old.adapter?.itemCount ?: 0) > 0 }
        activity.v<View>(R.id.mTvTabHome).performClick()

        home.find<View>(R.id.mTvPort).performClick()
        // The port view starts ChoosePortActivity for result. The test opens that same intent
        // itself and later answers the request with it.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val choose = Seato.open(ChoosePortActivity::class.java, request)
        val ports = choose.v<RecyclerView>(R.id.mLvDisplay)
        TestBackend.idleUntil { (ports.adapter?.itemCount ?: 0) == 4 }
        ports.layout(0, 0, 480, 2000)
        // pick 青岛港 and 上海港, then take 上海港 off again by its chip
        for (i in 0..1) ports.findViewHolderForAdapterPosition(i)!!.itemView.v<View>(R.id.mTvTitle).performClick()
        val chips = choose.v<LinearLayout>(R.id.mLayoutSelectedPort)
        assertEquals(listOf("青岛港", "上海港"), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })
        // Clicking the second chip removes 上海港, leaving one chip.
        chips.getChildAt(1).performClick()
        assertEquals(1, chips.childCount)

        // the nearby port comes from the location
        System.setProperty("seato.location.lat", "31.2")
        System.setProperty("seato.location.lng", "121.5")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        choose.onRefreshClick(View(choose))
        TestBackend.idleUntil { choose.v<TextView>(R.id.mTvNearByPort).text == "上海港" }
        assertEquals("上海港", choose.v<TextView>(R.id.mTvNearByPort).text)

        // Back saves the choice and finishes the chooser. autoSelect, read with default true,
        // returns false, so the chooser wrote it.
        choose.onBackPressed()
        assertTrue(choose.isFinishing)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals(false, prefs.getBoolean(PreferenceKeys.autoSelect, true))
        // Delivering RESULT_OK to Home makes both tabs show 青岛港 and reload for it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent())
        TestBackend.idleUntil { home.find<TextView>(R.id.mTvPort).text == "青岛港" && shipping.view!!.v<TextView>(R.id.mTvPort).text == "青岛港" }
        // both tabs now ask for port 1 only: Home drops the Shanghai article, the past deals leave Ningbo's
        TestBackend.idleUntil { home.find<RecyclerView>(R.id.mLvDisplay).adapter!!.itemCount == 3 && shipping.view!!.v<View>(R.id.mLayoutOldDiscountContainer).visibility == View.GONE }
        assertEquals(View.GONE, shipping.view!!.v<View>(R.id.mLayoutOldDiscountContainer).visibility)
        // Running init from preferences again shows that port id 1 and the nearby port were saved,
        // not only held in memory.
        AppManager.getInstance().init(app as BaseApplication)
        assertEquals(listOf("1"), AppManager.getInstance().selectedPorts.map { it.id })
        assertEquals("上海港", AppManager.getInstance().nearByPort?.name)
    }

    @Test
    fun webPageLoadsWithTheTokenAndShowsThePagesTitle() {
        val intent = Intent(app, WebActivity::class.java).putExtra("url", HttpManager.getInstance().getArticleUrl("2"))
        val web = Seato.open(WebActivity::class.java, intent)
        val view = web.v<WebView>(R.id.mWvDisplay)
        val url = shadowOf(view).lastLoadedUrl
        // The loaded URL ends with the logged-in account's token as a query parameter.
        assertTrue(url.endsWith("&token=" + AppManager.getInstance().loginEntity!!.token))
        // the page's own <title>, as the browser reports it
        val title = Regex("<title>(.*)</title>").find(URL(url).readText())!!.groupValues[1]
        shadowOf(view).webChromeClient.onReceivedTitle(view, title)
        assertEquals("青岛港本周作业通知", web.v<TextView>(R.id.mTvTitle).text)
    }
}
