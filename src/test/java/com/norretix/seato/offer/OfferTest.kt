/*
 * Drives the follows list, the quote screen, the surcharge detail screens, the quote list and a
 * quote's detail under Robolectric, and checks both what the screens show and the records the test
 * server stores. Each test logs in first and closes every opened screen afterwards. A screen is
 * reached by clicking a view and then opening the activity that the click started, whose intent is
 * popped and checked by started. Rows are found by the text they show, and every helper click
 * idles the main looper so that posted work runs. Server state is set up by posting forms
 * directly, and it is read back as JSON records per table.
 */
package com.norretix.seato.offer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.TestBackend
import com.norretix.seato.ui.activity.AddOfferActivity
import com.norretix.seato.ui.activity.FollowActivity
import com.norretix.seato.ui.activity.OfferActivity
import com.norretix.seato.ui.activity.OfferDetailActivity
import com.norretix.seato.ui.activity.OfferDetailSurChargeDetailActivity
import com.norretix.seato.ui.activity.OfferSurChargeDetailActivity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceOnlineActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** Followed shipping spaces, quotes made for them, the quote list, a quote and its surcharge detail. */
@RunWith(RobolectricTestRunner::class)
class OfferTest {

    /**
     * Set from the login in setUp and sent as the token query parameter on every direct post.
     */
    private lateinit var token: String

    @Before
    fun setUp() {
        TestBackend.server
        token = TestBackend.login().token
    }

    @After
    fun tearDown() = TestBackend.closeAll()

    @Test
    fun followsListOpensTheShippingSpaceAndDeletesTheSelectedFollow() {
        // Follows shipping space 2 so the follows list has a row to open and then to delete.
        post("collection/create", "id=2&type=1")
        val follows = TestBackend.open(FollowActivity::class.java)
        TestBackend.idleUntil { row(follows, "新加坡 SINGAPORE") != null }

        row(follows, "新加坡 SINGAPORE")!!.performClick()
        // A plain tap outside edit mode opens the shipping space and passes the followed space's
        // id as the "id" extra.
        assertEquals("2", started(ShippingSpaceOnlineActivity::class.java).getStringExtra("id"))

        // The follows count is taken before deleting, so the assertion holds however many follows
        // earlier steps created.
        val before = records("follows").size
        // Edit mode changes what a row tap does: the next tap selects the row for deletion instead
        // of opening it.
        follows.findViewById<View>(R.id.mTvEdit)!!.performClick()
        row(follows, "新加坡 SINGAPORE")!!.performClick()
        click(follows, R.string.lbl_delete)
        TestBackend.idleUntil { row(follows, "新加坡 SINGAPORE") == null }
        assertEquals(before - 1, records("follows").size)
    }

    @Test
    fun aQuoteForAFollowedSpaceTakesTwoContainerTypesAndAnEditedPrice() {
        val offer = quoteScreen()
        click(offer, R.string.lbl_submit)
        // Submitting before any container is chosen is refused with a toast, and nothing is
        // posted.
        assertEquals(offer.getString(R.string.lbl_choose_containers_to_go_on), ShadowToast.getTextOfLatestToast())

        plus(offer, "20GP", 2)
        plus(offer, "40GP", 1)
        val price = row(offer, "20GP")!!.findViewById<EditText>(R.id.mEtPrice)!!
        price.setText("450")
        // The DONE action is what commits the typed price; setText alone does not trigger the
        // recalculation this test checks.
        price.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // freight $ 450×2 + 900 = 1800; surcharges ¥ 450 + 800×2 + 1200 and $ 50×2 + 100, at 6.9
        assertEquals("¥ 12420.00", offer.findViewById<TextView>(R.id.mTvBoxConversionRMBMoney)!!.text.split(" : ")[1])
        // The total adds the surcharges to the converted freight: 12420 + 3250 + 200 × 6.9 (1380)
        // = 17050.
        assertEquals("17050.00", offer.findViewById<TextView>(R.id.mTvTotalMoney)!!.text)

        val before = records("offers").size
        click(offer, R.string.lbl_submit)
        TestBackend.idleUntil { offer.isFinishing }
        // drop(before).single() fails unless the submit created exactly one new quote record.
        val made = records("offers").drop(before).single()
        val boxes = made.getJSONObject("container_price_info")
        // Container prices are keyed by container id; the 20GP row's edited price is stored as
        // new_price under "12".
        assertEquals("450.00", boxes.getJSONObject("12").getString("new_price"))
        assertEquals(1, boxes.getJSONObject("142").getInt("num"))
        assertEquals("17050.00", made.getString("total_price_rmb"))
    }

    @Test
    fun aContainerTypeTakenOffAndChosenAgainShowsItsOwnPrice() {
        val offer = quoteScreen()
        plus(offer, "20GP", 1)
        plus(offer, "40GP", 1)
        // The minus button goes through plus as well, by passing its id as the button to press.
        plus(offer, "20GP", 1, R.id.mLayoutMinus)
        plus(offer, "20GP", 1)
        // After 20GP is removed and chosen again, its row shows its own 500.00 and not a price
        // taken from the 40GP row that is still chosen.
        assertEquals("500.00", row(offer, "20GP")!!.findViewById<EditText>(R.id.mEtPrice)!!.text.toString())
        assertEquals("900.00", row(offer, "40GP")!!.findViewById<EditText>(R.id.mEtPrice)!!.text.toString())
    }

    @Test
    fun aSurchargesContainerPricesAreChangedOnItsDetailScreen() {
        val offer = quoteScreen()
        plus(offer, "40GP", 1)
        row(offer, "THC")!!.performClick()
        // The THC row tap starts the surcharge detail screen for a result, and that request intent
        // is reused to deliver the result back.
        val request = started(OfferSurChargeDetailActivity::class.java)
        val detail = TestBackend.open(OfferSurChargeDetailActivity::class.java, request)
        // The price is typed with its currency sign, so the detail screen must parse past the "¥"
        // prefix.
        row(detail, "40GP")!!.findViewById<EditText>(R.id.mEtPrice)!!.setText("¥1000")
        click(detail, R.string.lbl_save)

        val result = shadowOf(detail).resultIntent
        assertEquals("152", result.getStringExtra("id"))
        // Only changed prices go into the "change" map, keyed by container id: here 40GP's 1200
        // becomes 1000.
        assertEquals(mapOf("42" to "1000"), result.getSerializableExtra("change"))
        shadowOf(offer).receiveResult(request, Activity.RESULT_OK, result)
        // With one 40GP, the yuan surcharges become DOC 450 plus the edited THC 1000, which is
        // 1450.
        assertTrue(offer.findViewById<TextView>(R.id.mTvSurChargeRMBMoney)!!.text.endsWith("¥ 1450.00"))

        click(offer, R.string.lbl_submit)
        TestBackend.idleUntil { offer.isFinishing }
        val thc = records("offers").last().getJSONObject("extra_price_info").getJSONObject("152")
        assertEquals("1000.00", thc.getJSONObject("containers").getJSONObject("42").getString("new_price"))
    }

    @Test
    fun aPriceLeftAsABareDecimalPointFallsBackToItsOwnPrice() {
        val offer = quoteScreen()
        plus(offer, "20GP", 1)
        plus(offer, "40GP", 1)
        val price = { name: String -> row(offer, name)!!.findViewById<EditText>(R.id.mEtPrice)!! }
        price("20GP").setText(".")
        price("20GP").onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Losing focus is a second commit path, besides the DONE action, and it must apply the
        // same fallback.
        price("40GP").apply { setText("."); onFocusChangeListener.onFocusChange(this, false) }
        price("DOC").setText(".")
        price("DOC").onEditorAction(EditorInfo.IME_ACTION_DONE)
        // A lone "." cannot be parsed, so each field reverts to its own listed price rather than
        // to zero or to another row's price.
        assertEquals(listOf("500.00", "900.00", "450.00"), listOf("20GP", "40GP", "DOC").map { price(it).text.toString() })
        // freight $ 500 + 900, surcharges ¥ 450 + 800 + 1200 and $ 50 + 100, at 6.9
        assertEquals("13145.00", offer.findViewById<TextView>(R.id.mTvTotalMoney)!!.text)

        row(offer, "THC")!!.performClick()
        val detail = TestBackend.open(OfferSurChargeDetailActivity::class.java, started(OfferSurChargeDetailActivity::class.java))
        val box = row(detail, "40GP")!!.findViewById<EditText>(R.id.mEtPrice)!!
        box.setText("¥.")
        box.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The detail screen falls back in the same way and keeps its "¥" prefix and two decimals.
        assertEquals("¥1200.00", box.text.toString())
        click(detail, R.string.lbl_save)
        // A price that fell back to its original is not a change, so the map stays empty.
        assertEquals(emptyMap<String, String>(), shadowOf(detail).resultIntent.getSerializableExtra("change"))
    }

    @Test
    fun aRowViewReusedForAnotherSurchargeLeavesTheFormerOnesPriceAlone() {
        val offer = quoteScreen()
        plus(offer, "40GP", 1)
        row(offer, "THC")!!.performClick()
        val detail = TestBackend.open(OfferSurChargeDetailActivity::class.java, started(OfferSurChargeDetailActivity::class.java))
        // the 20GP row's view shows 40GP next, as a scrolled list reuses it
        reused(detail.findViewById(R.id.mLvDisplay)!!, 0, 1)
        // Binding the same holder to 40GP must not copy 20GP's price into 40GP's entry; the empty
        // change map proves that nothing moved.
        click(detail, R.string.lbl_save)
        assertEquals(emptyMap<String, String>(), shadowOf(detail).resultIntent.getSerializableExtra("change"))

        // THC's (per box) row view shows DOC (per ticket) next
        reused(offer.findViewById(R.id.mLvSurChargeDisplay)!!, 1, 0)
        // The quote screen's list is now reused in the same way, with the holder bound first to
        // THC and then to DOC, before submitting.
        click(offer, R.string.lbl_submit)
        TestBackend.idleUntil { offer.isFinishing }
        val extras = records("offers").last().getJSONObject("extra_price_info")
        assertEquals("0.00", extras.getJSONObject("152").getString("new_price"))
        // DOC keeps its 450.00 and THC keeps 0.00 as its overall price, so neither row's value is
        // written onto the other.
        assertEquals("450.00", extras.getJSONObject("151").getString("new_price"))
    }

    @Test
    fun myQuotesListOpensAQuoteAndDeletesTheSelectedOne() {
        // Makes the quote through the server with a distinctive total, so its row can be found by
        // the text 2345.60.
        val id = makeQuote("2345.6")
        val offers = TestBackend.open(OfferActivity::class.java)
        // The list formats the 2345.6 total to two decimals, and that text is what the row is
        // looked up by.
        TestBackend.idleUntil { row(offers, "2345.60") != null }

        row(offers, "2345.60")!!.performClick()
        assertEquals(id, started(OfferDetailActivity::class.java).getStringExtra("id"))

        offers.findViewById<View>(R.id.mTvEdit)!!.performClick()
        row(offers, "2345.60")!!.performClick()
        click(offers, R.string.lbl_delete)
        TestBackend.idleUntil { row(offers, "2345.60") == null }
        // The deleted quote's id must be gone from the server's offers table, not only from the
        // list.
        assertFalse(records("offers").any { it.getString("id") == id })
    }

    @Test
    fun aQuoteShowsItsAmountsAndTheShippingSpaceAndOpensASurchargesDetail() {
        val detail = TestBackend.open(OfferDetailActivity::class.java, Intent().putExtra("id", makeQuote("1234.5")))
        // The end port text is filled last, so waiting until it is non-empty means the whole
        // detail has loaded.
        TestBackend.idleUntil { detail.findViewById<TextView>(R.id.mTvEnd)!!.text.isNotEmpty() }
        assertEquals("1234.50", detail.findViewById<TextView>(R.id.mTvTotalMoney)!!.text)
        // 3.15 × 6.9 is 21.735 exactly, which rounds up
        assertEquals(detail.getString(R.string.conversion_of_rmb) + " : ¥ 21.74", detail.findViewById<TextView>(R.id.mTvBoxConversionRMBMoney)!!.text.toString())
        assertEquals("东京 TOKYO", detail.findViewById<TextView>(R.id.mTvEnd)!!.text)

        row(detail, "BAF")!!.performClick()
        val surcharge = TestBackend.open(OfferDetailSurChargeDetailActivity::class.java,
            started(OfferDetailSurChargeDetailActivity::class.java))
        assertEquals("BAF(燃油附加费)", surcharge.findViewById<TextView>(R.id.mTvName)!!.text)
        // The BAF detail lists a per-container price, and the 40HQ row shows 100.00.
        assertTrue(row(surcharge, "40HQ")!!.findViewById<TextView>(R.id.mTvPrice)!!.text.contains("100.00"))
    }

    /** AddOfferActivity as the follows list opens it: the quote button of a followed shipping space (1). */
    private fun quoteScreen(): AddOfferActivity {
        // Follows shipping space 1, whose row shows BUSAN; that row's offer button opens the quote
        // screen.
        post("collection/create", "id=1&type=1")
        val follows = TestBackend.open(FollowActivity::class.java)
        TestBackend.idleUntil { row(follows, "釜山 BUSAN") != null }
        row(follows, "釜山 BUSAN")!!.findViewById<View>(R.id.mBtnOffer)!!.performClick()
        val offer = TestBackend.open(AddOfferActivity::class.java, started(AddOfferActivity::class.java))
        // Waits until a container row with an mTvStyle label exists, so the rows that plus looks
        // up are already loaded.
        TestBackend.idleUntil { find(offer.window.decorView) { it.id == R.id.mTvStyle } != null }
        return offer
    }

    /**
     * For each repetition, finds the label showing name, climbs to its mLayoutContent row, clicks
     * the button there and idles the looper so that the totals update before the next click.
     */
    private fun plus(activity: Activity, name: String, times: Int, button: Int = R.id.mLayoutPlus) = repeat(times) {
        ancestor(find(activity.window.decorView) { it is TextView && it.id == R.id.mTvStyle && it.text == name }!!, R.id.mLayoutContent)
            .findViewById<View>(button)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Posts a quote for shipping space 4 with the given total, one box of container 443 and no
     * surcharges; returns the new quote's id from the "data" object.
     */
    private fun makeQuote(total: String): String = JSONObject(post("users-price/create", "shipping_id=4&exchange_rate=6.9&total_price_rmb=$total&total_container_price=3.15" +
            "&container_nums=[{\"shipping_container_id\":\"443\",\"num\":1}]&extra_prices=[]")).getJSONObject("data").getString("id")

    /** A row view of [list] bound to the item at [from], then reused for the one at [to]. */
    private fun reused(list: RecyclerView, from: Int, to: Int) {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // View type 0 is assumed to be the row type of both adapters this is used on.
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, from)
        // Binding a second position to the same holder is what a recycling RecyclerView does while
        // scrolling, so the adapter's listeners see a holder that is already bound.
        adapter.bindViewHolder(holder, to)
    }

    /** The list row (a RecyclerView's child) showing a text. */
    private fun row(activity: Activity, text: String): View? {
        var row: View? = null
        // find is used only to walk the tree; the predicate records the first RecyclerView child
        // that contains the shown text, and returns true to stop the walk there.
        find(activity.window.decorView) { list ->
            row = (list as? RecyclerView)?.let { (0 until it.childCount).map(it::getChildAt) }
                ?.firstOrNull { child -> find(child) { v -> v is TextView && v.text == text && v.isShown } != null }
            row != null
        }
        return row
    }

    private fun ancestor(view: View, id: Int): View {
        var v = view
        // Precondition: some ancestor carries the id; otherwise the walk reaches a parent that is
        // not a View, and the cast fails.
        while (v.id != id) v = v.parent as View
        return v
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        // Depth-first in child order, so when several views match, the first one in layout order
        // is returned.
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun click(activity: Activity, text: Int) {
        // Matches the resource string's text exactly and only among shown views; the !! makes the
        // test fail if no such button is visible.
        find(activity.window.decorView) { it is TextView && it.text == activity.getString(text) && it.isShown }!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun started(target: Class<*>): Intent =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { assertEquals(target.name, it.component!!.className) }

    /**
     * The server returns a table as a JSON array string, which is turned into a list of its
     * objects.
     */
    private fun records(table: String) = JSONArray(TestBackend.server.records(table)).let { a -> List(a.length()) { a.getJSONObject(it) } }

    private fun post(path: String, form: String): String {
        // The token goes in the query string while the form goes in the body; the body is returned
        // as UTF-8 text.
        val connection = URL(TestBackend.server.baseUrl() + path + "?token=" + token).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(form.toByteArray()) }
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
