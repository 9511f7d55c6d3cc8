/*
 * Robolectric tests for red packets and for payers: adding, listing, choosing, renaming and
 * deleting them. Data is added straight through Wallet.api; adding a payer takes two calls,
 * because the code sent by the first is read back from the server and passed to the second.
 * Screens are opened with open and next, and results are read from Robolectric's shadow of the
 * finishing screen. Each test checks both what the screen shows and what the backend stores, and
 * signs in with an account of its own.
 */
package com.norretix.seato.wallet

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.norretix.seato.R
import com.norretix.seato.TestBackend
import com.norretix.seato.TestBackend.idleUntil
import com.norretix.seato.mvp.model.entity.FinancialPaymentEntity
import com.norretix.seato.mvp.model.entity.RedPackageEntity
import com.norretix.seato.ui.activity.AddFinancialPaymentActivity
import com.norretix.seato.ui.activity.FinancialPaymentActivity
import com.norretix.seato.ui.activity.FinancialPaymentDetailActivity
import com.norretix.seato.ui.activity.RedPackageActivity
import com.norretix.seato.ui.dialog.AddRedPackageDialog
import com.norretix.seato.wallet.Wallet.api
import com.norretix.seato.wallet.Wallet.back
import com.norretix.seato.wallet.Wallet.listed
import com.norretix.seato.wallet.Wallet.newAccount
import com.norretix.seato.wallet.Wallet.next
import com.norretix.seato.wallet.Wallet.open
import com.norretix.seato.wallet.Wallet.rows
import com.norretix.seato.wallet.Wallet.text
import com.norretix.seato.wallet.Wallet.toast
import com.norretix.seato.wallet.Wallet.v
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Red packets and the payers who pay for another. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    @Before
    fun setUp() {
        TestBackend.server
        // Each test starts signed out and signs in through newAccount.
        TestBackend.logout()
    }

    @After
    fun tearDown() = TestBackend.closeAll()



    /**
     * Order matters: send-tel makes the server record a code for the mobile, and create must carry
     * that code.
     */
    private fun addPayer(token: String, mobile: String, name: String) {
        api("users/payer/send-tel", token, "telephone=$mobile")
        api("users/payer/create", token, "telephone=$mobile&code=${TestBackend.server.lastSmsCode(mobile)}&name=$name&source=1")
    }

    /**
     * One page of up to 100 covers every payer a test adds.
     */
    private fun payers(token: String) = api("users/payer/index", token, "page=1&page_size=100", get = true)
        .getJSONObject("data").getJSONArray("list")

    @Test
    fun aRedPacketIsAddedByCodeAndPasswordAndThenChosenForAPayment() {
        newAccount("13712120020")
        val packets = open(RedPackageActivity::class.java)
        // A new account has no red packets.
        assertEquals(0, listed(packets).size)
        packets.onCardClick(View(packets))
        // The add dialog must be the latest dialog shown, or the cast fails.
        val dialog = ShadowDialog.getLatestDialog() as AddRedPackageDialog
        // Confirming with empty fields shows a toast and keeps the dialog open.
        dialog.v<View>(R.id.mBtnRight).performClick()
        assertEquals(packets.getString(R.string.set_red_pageage_edittext_account), toast())
        dialog.v<EditText>(R.id.mEtAccount).setText("HB2024")
        dialog.v<EditText>(R.id.mEtPasswrod).setText("888888")
        dialog.v<View>(R.id.mBtnRight).performClick()
        // Both conditions are needed: the toast comes from the add call, and the rows appear only
        // after the list reloads.
        idleUntil { toast() == packets.getString(R.string.add_success) && listed(packets).isNotEmpty() }
        assertFalse(dialog.isShowing)
        // Takes the price of the last packet in the server's records, e.g. `..."price":"20.00"}`
        // gives 20.00, and expects the row to show it.
        val price = TestBackend.server.records("redPackets").substringAfterLast("\"price\":\"").substringBefore('"')
        assertEquals(price, text(listed(packets)[0], R.id.mTvMoney))

        // Request code 2 and an empty list of already chosen packets open the screen again in
        // choose mode.
        RedPackageActivity.startForResult(packets, arrayListOf(), 2)
        val choose = next(RedPackageActivity::class.java)
        listed(choose)[0].performClick()
        choose.onConfirmClick(View(choose))
        // The confirm button returns the selection as a list under "choose".
        val chosen = shadowOf(choose).resultIntent.getSerializableExtra("choose") as List<*>
        assertEquals(listOf(price), chosen.map { (it as RedPackageEntity).price })
    }

    @Test
    fun payersAreListedOpenedAndDeletedInEditMode() {
        val token = newAccount("13712120030")
        addPayer(token, "13712129031", "Wang")
        addPayer(token, "13712129032", "Zhao")
        val screen = open(FinancialPaymentActivity::class.java)
        // Rows come in the order the payers were added.
        assertEquals(listOf("Wang", "Zhao"), listed(screen).map { text(it, R.id.mTvName) })
        listed(screen)[0].performClick()
        // Outside edit mode a tap opens the detail and passes the payer's backend id as the "id"
        // extra.
        assertEquals(payers(token).getJSONObject(0).getString("id"), next(FinancialPaymentDetailActivity::class.java).intent.getStringExtra("id"))

        // Turns on edit mode; deleting with nothing selected only shows a toast.
        screen.onOperationClick(View(screen))
        screen.onDeleteClick(View(screen))
        assertEquals(screen.getString(R.string.please_selected_delete_item), toast())
        // In edit mode each tap selects its row, so all payers are marked.
        listed(screen).forEach { it.performClick() }
        screen.onDeleteClick(View(screen))
        // The delete waits on the backend's answer, so the test waits for its toast.
        idleUntil { toast() == screen.getString(R.string.delete_success) }
        assertEquals(0, listed(screen).size)
        assertEquals(0, payers(token).length())
    }

    @Test
    fun inChooseModeThePayerTappedIsReturned() {
        val token = newAccount("13712120040")
        addPayer(token, "13712129041", "Sun")
        addPayer(token, "13712129042", "Qian")
        val host = open(FinancialPaymentActivity::class.java)
        // Choose mode is started from another screen with request code 1, and its result is read
        // from the new screen.
        FinancialPaymentActivity.startForChoose(host, 1)
        val choose = next(FinancialPaymentActivity::class.java)
        // Taps the second row so a result that always took the first payer would fail the check.
        listed(choose)[1].performClick()
        // In choose mode the operation button returns the selected payer instead of entering edit
        // mode.
        choose.onOperationClick(View(choose))

        assertEquals(Activity.RESULT_OK, shadowOf(choose).resultCode)
        assertEquals("Qian", (shadowOf(choose).resultIntent.getSerializableExtra("financialPayment") as FinancialPaymentEntity).name)
    }

    @Test
    fun aPayerIsAddedWithTheCodeSentToTheirMobile() {
        val token = newAccount("13712120050")
        val screen = open(FinancialPaymentActivity::class.java)
        // Waits for the empty list to load before adding.
        listed(screen)
        screen.onAddClick(View(screen))
        val add = next(AddFinancialPaymentActivity::class.java)
        add.v<View>(R.id.mTvCode).performClick()
        // Asking for a code without a mobile number shows a toast.
        assertEquals(add.getString(R.string.please_input_monile), toast())
        add.v<EditText>(R.id.mEtMobile).setText("13712129051")
        add.v<View>(R.id.mTvCode).performClick()
        idleUntil { toast() == add.getString(R.string.send_success) }
        // a tap before the countdown's first tick sends no second code (its loading dialog would show)
        add.v<View>(R.id.mTvCode).performClick()
        // The latest dialog is the one from the first send, which is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        add.onAddClick(View(add))
        // A missing verification code blocks the add before any request.
        assertEquals(add.getString(R.string.please_input_verification_coode), toast())

        // The code is the one the server recorded for this mobile.
        add.v<EditText>(R.id.mEtVerificationCode).setText(TestBackend.server.lastSmsCode("13712129051"))
        add.v<EditText>(R.id.mEtName).setText("Zhou")
        add.onAddClick(View(add))
        // The screen finishes only once the backend has accepted the payer.
        idleUntil { add.isFinishing }
        assertEquals(add.getString(R.string.add_success), toast())
        assertEquals("13712129051", payers(token).getJSONObject(0).getString("telephone"))
        back(add, screen)
        assertEquals(listOf("Zhou"), listed(screen).map { text(it, R.id.mTvName) })
    }

    @Test
    fun aPayerIsRenamedOnItsDetail() {
        val token = newAccount("13712120060")
        addPayer(token, "13712129061", "Wu")
        val screen = open(FinancialPaymentActivity::class.java)
        listed(screen)[0].performClick()
        val detail = next(FinancialPaymentDetailActivity::class.java)
        // The detail loads the payer itself, so the test waits until the mobile is shown.
        idleUntil { text(detail, R.id.mTvMobile).isNotEmpty() }
        assertEquals(listOf("13712129061", "Wu"), listOf(text(detail, R.id.mTvMobile), text(detail, R.id.mEtName)))
        detail.v<EditText>(R.id.mEtName).setText(" ")
        detail.onChangeClick(View(detail))
        // A name made only of a space counts as empty.
        assertEquals(detail.getString(R.string.please_input_name), toast())

        detail.v<EditText>(R.id.mEtName).setText("Wu Ming")
        detail.onChangeClick(View(detail))
        idleUntil { detail.isFinishing }
        assertEquals(detail.getString(R.string.update_success), toast())
        // The backend stores the new name, and the list shows it after the result is handed back.
        assertEquals("Wu Ming", payers(token).getJSONObject(0).getString("name"))
        back(detail, screen)
        assertEquals(listOf("Wu Ming"), listed(screen).map { text(it, R.id.mTvName) })
    }
}
