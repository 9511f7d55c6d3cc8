/*
 * Robolectric tests for the wallet screen, withdrawing to a bank card, the wallet settings, and
 * setting, changing and resetting the pay password. Some tests use the default account from
 * TestBackend.login; the others register their own through newAccount, optionally with a pay
 * password already set. A withdrawal chains screens: the withdraw screen starts the card list,
 * which returns a card, then asks for the pay password in a dialog. Each test compares the screen
 * with the backend's own answers from info and ownRecords, or with the server's figures.
 */
package com.norretix.seato.wallet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.norretix.seato.R
import com.norretix.seato.TestBackend
import com.norretix.seato.TestBackend.MOBILE
import com.norretix.seato.TestBackend.idleUntil
import com.norretix.seato.mvp.model.entity.UserInfoEntity
import com.norretix.seato.ui.activity.BankCardManagementActivity
import com.norretix.seato.ui.activity.ChangePayPasswordActivity
import com.norretix.seato.ui.activity.FindPayPasswordActivity
import com.norretix.seato.ui.activity.RedPackageActivity
import com.norretix.seato.ui.activity.SetPayPasswordActivity
import com.norretix.seato.ui.activity.WalletActivity
import com.norretix.seato.ui.activity.WalletSettingActivity
import com.norretix.seato.ui.activity.WithdrawActivity
import com.norretix.seato.ui.dialog.PayPasswordDialog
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/** The wallet, withdrawing to a bank card and the pay password screens. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    /**
     * Read on each use, so it always gives the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.server
        // Each test starts signed out and signs in through login or newAccount.
        TestBackend.logout()
    }

    @After
    fun tearDown() = TestBackend.closeAll()

    private fun info(token: String) = api("users/index/info", token, get = true).getJSONObject("data")

    /**
     * One page of up to 100 of the user's records.
     */
    private fun ownRecords(token: String) = api("users/index", token, "page=1&page_size=100", get = true)
        .getJSONObject("data").getJSONArray("list")

    /**
     * Adds a personal card and returns the id the backend gave it.
     */
    private fun addCard(token: String, number: String) =
        api("users/bank/create", token, "truename=Li&idcard=370200199001011234&bank=&open_bank=Qingdao&bank_card=$number&type=1&bank_id=1&area_id=")
            .getJSONObject("data").getString("id")

    /** Opens the card list from the withdraw screen, chooses the card [number] and hands it back. */
    private fun chooseCard(withdraw: WithdrawActivity, number: String) {
        withdraw.onBankCardClick(View(withdraw))
        val cards = next(BankCardManagementActivity::class.java)
        listed(cards).first { text(it, R.id.mTvBankCard) == number }.performClick()
        cards.onOperationClick(View(cards))
        back(cards, withdraw)
    }

    private fun enterPayPassword(password: String) {
        // The pay password dialog must be the latest dialog shown, or the cast fails.
        val dialog = ShadowDialog.getLatestDialog() as PayPasswordDialog
        dialog.v<EditText>(R.id.mEtPasswrod).setText(password)
        dialog.v<View>(R.id.mBtnRight).performClick()
    }

    @Test
    fun theWalletShowsBalanceRedPacketTotalAndTheNewestRecords() {
        val token = TestBackend.login().token
        val wallet = open(WalletActivity::class.java)
        val shown = listed(wallet)
        // the figures come from the user's info, a request of their own
        TestBackend.idleUntil { text(wallet, R.id.mTvBalance) == TestBackend.server.balance(MOBILE) }
        assertEquals(TestBackend.server.balance(MOBILE), text(wallet, R.id.mTvBalance))
        assertEquals(info(token).getString("envelope_money"), text(wallet, R.id.mTvRedPackage))
        val records = ownRecords(token)
        // The wallet shows at most 10 records: with 23 records it shows 10 rows and "get more",
        // with 4 it shows 4 rows and "no more".
        assertEquals(minOf(10, records.length()), shown.size)
        assertEquals(records.getJSONObject(0).getString("name"), text(shown[0], R.id.mTvName))
        assertEquals(wallet.getString(if (records.length() > 10) R.string.get_more else R.string.no_more), text(wallet, R.id.mTvMore))

        wallet.onRedPackageClick(View(wallet))
        // next checks that the red packet screen was the one started.
        next(RedPackageActivity::class.java)
    }

    @Test
    fun withdrawingToAChosenCardLowersTheBalanceAndAddsARecord() {
        val token = TestBackend.login().token
        // The default account keeps its cards between tests, so a time-based number makes this
        // card unique; e.g. a nanoTime of 1234567890123 gives 6222020067890123.
        val cardNo = "62220200" + System.nanoTime() % 100000000
        addCard(token, cardNo)
        val before = BigDecimal(TestBackend.server.balance(MOBILE))
        val wallet = open(WalletActivity::class.java)
        listed(wallet)
        wallet.onBalanceClick(View(wallet))
        val withdraw = next(WithdrawActivity::class.java)
        // The withdraw screen shows how much may be withdrawn, taken from the user's info.
        assertEquals(info(token).getString("allow_withdraw_money"), text(withdraw, R.id.mTvMoney))

        withdraw.onWithdrawClick(View(withdraw))
        assertEquals(withdraw.getString(R.string.withdraw_edittext_money), toast())
        val money = withdraw.v<EditText>(R.id.mEtMoney)
        // A lone "." is refused like an empty amount.
        money.setText(".")
        // Clears the earlier toast so the next assertion sees a new toast with the same text.
        ShadowToast.reset()
        withdraw.onWithdrawClick(View(withdraw))
        assertEquals(withdraw.getString(R.string.withdraw_edittext_money), toast())
        money.setText("99999999")
        // An amount above the limit is replaced by the limit as it is typed.
        assertEquals(info(token).getString("allow_withdraw_money"), money.text.toString())
        money.setText("50")
        withdraw.onWithdrawClick(View(withdraw))
        // With a valid amount but no card, the card check stops the withdrawal.
        assertEquals(withdraw.getString(R.string.withdraw_bank_card), toast())

        chooseCard(withdraw, cardNo)
        assertEquals(cardNo, text(withdraw, R.id.mTvBankCard))
        withdraw.onWithdrawClick(View(withdraw))
        enterPayPassword("123456")
        idleUntil { withdraw.isFinishing }

        assertEquals(withdraw.getString(R.string.withdraw_success), toast())
        // The server's balance drops by exactly 50 with two decimals, e.g. 120.00 becomes 70.00.
        assertEquals(before.subtract(BigDecimal("50")).setScale(2).toPlainString(), TestBackend.server.balance(MOBILE))
        back(withdraw, wallet)
        idleUntil { text(wallet, R.id.mTvBalance) == TestBackend.server.balance(MOBILE) }
        val first = listed(wallet)[0]
        // The newest record shows -50.00 and the backend's remark.
        assertEquals(listOf("-50.00", ownRecords(token).getJSONObject(0).getString("remark")), listOf(text(first, R.id.mTvMoney), text(first, R.id.mTvContent)))
        // The remark ends with the card's last four digits.
        assertTrue(text(first, R.id.mTvContent).endsWith(cardNo.takeLast(4)))
    }

    @Test
    fun withdrawingWithoutAPayPasswordSetsOneFirstAndThenAsksForIt() {
        val mobile = "13712120000"
        val token = newAccount(mobile)
        addCard(token, "6222000000001200")
        // The withdraw screen is opened directly with a user info extra, without going through the
        // wallet.
        val withdraw = open(WithdrawActivity::class.java, Intent().putExtra("userInfo", UserInfoEntity(mobile, "", "", "100.00", "0.00", 0, "100.00")))
        chooseCard(withdraw, "6222000000001200")
        withdraw.v<EditText>(R.id.mEtMoney).setText("10")
        withdraw.onWithdrawClick(View(withdraw))

        // An account without a pay password is sent to set one first.
        assertEquals(withdraw.getString(R.string.please_set_pay_password), toast())
        val set = next(SetPayPasswordActivity::class.java)
        set.v<EditText>(R.id.mEtPassword).setText("112233")
        set.onSetClick(View(set))
        idleUntil { set.isFinishing }
        // Handing the result back makes the withdraw screen ask for the new password.
        back(set, withdraw)
        enterPayPassword("112233")
        // Waits for the backend's answer to the withdrawal, which replaces the set-password toast;
        // its message is then expected as shown.
        idleUntil { toast() != set.getString(R.string.set_success) }
        assertEquals("余额不足", toast())
    }

    @Test
    fun theSettingsOpenTheBankCardsAndThePayPasswordScreens() {
        TestBackend.login()
        val settings = open(WalletSettingActivity::class.java)
        settings.onBankCardManagementClick(View(settings))
        // Each click starts one screen, and the queue is read in the same order.
        assertEquals(BankCardManagementActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        settings.onSetPayPasswordClick(View(settings))
        assertEquals(SetPayPasswordActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        settings.onChangePayPasswordClick(View(settings))
        assertEquals(ChangePayPasswordActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        settings.onFindPayPasswordClick(View(settings))
        assertEquals(FindPayPasswordActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun setAPayPassword() {
        val token = newAccount("13712120001")
        val set = open(SetPayPasswordActivity::class.java)
        set.onSetClick(View(set))
        // An empty password is refused with a toast.
        assertEquals(set.getString(R.string.set_pay_password_edittext_password), toast())

        set.v<EditText>(R.id.mEtPassword).setText("445566")
        set.onSetClick(View(set))
        idleUntil { set.isFinishing }
        assertEquals(set.getString(R.string.set_success), toast())
        // Setting a password finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(set).resultCode)
        // The backend now reports that the account has a pay password.
        assertEquals(1, info(token).getInt("is_account_password"))
    }

    @Test
    fun changeThePayPassword() {
        val token = newAccount("13712120002", "111111")
        val change = open(ChangePayPasswordActivity::class.java)
        change.v<EditText>(R.id.mEtPassword).setText("111111")
        change.onChangeClick(View(change))
        // The current password alone is not enough; an empty new password is refused.
        assertEquals(change.getString(R.string.set_pay_password_edittext_new_password), toast())

        change.v<EditText>(R.id.mEtNewPassword).setText("222222")
        change.onChangeClick(View(change))
        idleUntil { change.isFinishing }
        assertEquals(change.getString(R.string.update_success), toast())
        // The backend accepting 222222 as the current password shows the change was stored.
        assertEquals("succ", api("users/set/update-account-pwd", token, "password=222222&new_password=222222").getString("status"))
    }

    @Test
    fun resetAForgottenPayPasswordWithAnSmsCode() {
        val mobile = "13712120003"
        val token = newAccount(mobile, "111111")
        val find = open(FindPayPasswordActivity::class.java)
        // The screen shows the account's own mobile, so no number is typed.
        assertEquals(mobile, text(find, R.id.mTvMobile))
        find.v<View>(R.id.mTvCode).performClick()
        idleUntil { toast() == find.getString(R.string.send_success) }
        // a tap before the countdown's first tick sends no second code (its loading dialog would show)
        find.v<View>(R.id.mTvCode).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // The code is the one the server recorded for this mobile.
        find.v<EditText>(R.id.mEtVerificationCode).setText(TestBackend.server.lastSmsCode(mobile))
        find.v<EditText>(R.id.mEtPassword).setText("333333")
        find.onConfirmClick(View(find))
        idleUntil { find.isFinishing }
        assertEquals(find.getString(R.string.update_success), toast())
        // The backend accepting 333333 as the current password shows the reset was stored.
        assertEquals("succ", api("users/set/update-account-pwd", token, "password=333333&new_password=333333").getString("status"))
    }
}
