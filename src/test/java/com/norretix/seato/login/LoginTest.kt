/*
 * Drives the login, register and third-party binding screens under Robolectric against
 * TestBackend.server. Each test calls the screens' click handlers directly and opens every started
 * intent with Screens.follow, so the next screen runs as the app would start it. setUp resets the
 * shared AppManager and logs out, so every test begins signed out, and tearDown closes whatever
 * the test opened. SMS codes are read back with lastSmsCode only after the send-success toast.
 * assertLoggedIn checks one login three ways: the Home intent, the in-memory LoginEntity and the
 * copy saved in shared preferences.
 */
package com.norretix.seato.login

import android.app.Activity
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.norretix.seato.R
import com.norretix.seato.TestBackend
import com.norretix.seato.TestBackend.server
import com.norretix.seato.config.PreferenceKeys
import com.norretix.seato.login.Screens.app
import com.norretix.seato.login.Screens.follow
import com.norretix.seato.login.Screens.open
import com.norretix.seato.login.Screens.started
import com.norretix.seato.login.Screens.text
import com.norretix.seato.login.Screens.toast
import com.norretix.seato.login.Screens.type
import com.norretix.seato.login.Screens.view
import com.norretix.seato.login.Screens.waitToast
import com.norretix.seato.manager.AppManager
import com.norretix.seato.mvp.model.entity.LoginEntity
import com.norretix.seato.ui.activity.HomeActivity
import com.norretix.seato.ui.activity.LoginActivity
import com.norretix.seato.ui.activity.RegisterActivity
import com.norretix.seato.ui.activity.ThirdLoginBindMobileActivity
import com.norretix.seato.ui.activity.VerificationCodeActivity
import com.norretix.seato.ui.activity.WebActivity
import com.norretix.seato.ui.dialog.CustomDialog
import com.norretix.seato.wxapi.WXEntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Log in or register by SMS code, by WeChat or QQ, and bind a mobile after those. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() {
        // The property is read only so its getter runs before anything else; the AppManager reset
        // and the logout come after it.
        TestBackend.server
        Screens.freshAppManager()
        TestBackend.logout()
    }

    @After
    fun tearDown() = Screens.closeAll()

    private fun string(id: Int) = app.getString(id)

    /** The login, now on Home: the intent started, the login kept in memory and saved as AppManager reads it back. */
    private fun assertLoggedIn(mobile: String) {
        // started() consumes the intent, so it must be the first screen the login started after
        // the test's last started() call.
        assertEquals(HomeActivity::class.java.name, started().component?.className)
        assertEquals(mobile, AppManager.getInstance().loginEntity?.mobile)
        val saved = PreferenceManager.getDefaultSharedPreferences(app).getString(PreferenceKeys.loginEntity, "")
        // The saved JSON is parsed back and compared with the in-memory entity by equals, so any
        // field the two disagree on fails here. An empty saved string would parse to null and fail
        // too.
        assertEquals(AppManager.getInstance().loginEntity, Gson().fromJson(saved, LoginEntity::class.java))
    }

    /** Asks for a code on the code screen, types the one the server sent and logs in or registers. */
    private fun enterCode(screen: VerificationCodeActivity, mobile: String) {
        // Waiting for the toast first means the server has sent the code, so lastSmsCode returns
        // this request's code rather than an older one.
        waitToast(string(R.string.send_success))
        type(screen, R.id.mEtVerificationCode, server.lastSmsCode(mobile))
        screen.onOperationClick(View(app))
    }

    private fun clickDialogRight(content: Int) {
        // The wait is on a CustomDialog that is showing, because getLatestDialog may still hold an
        // earlier, dismissed dialog.
        TestBackend.idleUntil { (ShadowDialog.getLatestDialog() as? CustomDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(string(content), dialog.findViewById<TextView>(R.id.mTvContent)!!.text.toString())
        dialog.findViewById<View>(R.id.mBtnRight)!!.performClick()
    }

    @Test
    fun aRegisteredNumberLogsInWithTheServersCodeAfterAWrongOne() {
        val login = open(LoginActivity::class.java)
        type(login, R.id.mEtMobile, TestBackend.MOBILE)
        login.onLoginClick(View(app))

        val screen = follow(VerificationCodeActivity::class.java)
        assertEquals(string(R.string.login), text(screen, R.id.mBtnOperation))
        waitToast(string(R.string.send_success))
        // a tap before the countdown's first tick sends no second code (its loading dialog would show)
        screen.onCodeClick(View(app))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The countdown moves only as the looper idles, so the test waits for the 59 tick instead
        // of asserting at once.
        TestBackend.idleUntil { text(screen, R.id.mTvCode).contains("59") }
        assertEquals(string(R.string.verification_code_textview_regain) + " 59″", text(screen, R.id.mTvCode))
        val code = server.lastSmsCode(TestBackend.MOBILE)
        // Adding one modulo a million always gives a different six-digit code. For example, 123456
        // becomes 123457, and 999999 wraps to 0, which is padded to 000000.
        type(screen, R.id.mEtVerificationCode, String.format("%06d", (code.toInt() + 1) % 1000000))
        screen.onOperationClick(View(app))
        waitToast("验证码错误")

        // The right code is typed on the same screen after the failure, so a rejected code must
        // leave the screen usable.
        type(screen, R.id.mEtVerificationCode, code)
        screen.onOperationClick(View(app))
        assertLoggedIn(TestBackend.MOBILE)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aNewNumberRegistersFromTheRegisterScreen() {
        val login = open(LoginActivity::class.java)
        login.onRegisterClick(View(app))
        val register = follow(RegisterActivity::class.java)
        type(register, R.id.mEtMobile, "13570070001")
        register.onRegisterClick(View(app))

        val screen = follow(VerificationCodeActivity::class.java)
        assertEquals(string(R.string.register), text(screen, R.id.mBtnOperation))
        enterCode(screen, "13570070001")
        assertLoggedIn("13570070001")
        // The server-side check proves the account exists, not only that the app shows Home.
        assertTrue(server.isRegistered("13570070001"))
    }

    @Test
    fun eachScreenAsksBeforeSwitchingBetweenLoginAndRegister() {
        val login = open(LoginActivity::class.java)
        type(login, R.id.mEtMobile, "13570070002")
        login.onLoginClick(View(app))
        clickDialogRight(R.string.unregistered_registered)
        // Only the extra is checked here; the started intent is not opened, so the register screen
        // below is opened fresh.
        assertEquals(1, started().getIntExtra("type", -1))

        val register = open(RegisterActivity::class.java)
        type(register, R.id.mEtMobile, TestBackend.MOBILE)
        register.onRegisterClick(View(app))
        clickDialogRight(R.string.registered_logged_in_or_not)
        val intent = started()
        assertEquals(0, intent.getIntExtra("type", -1))
        assertEquals(TestBackend.MOBILE, intent.getStringExtra("mobile"))
    }

    @Test
    fun bothScreensCheckTheMobileAndTheTermsAndLinkTheTerms() {
        val login = open(LoginActivity::class.java)
        val register = open(RegisterActivity::class.java)
        // The same checks run on both screens; each pair carries the screen and a lambda that
        // submits it.
        for ((screen, submit) in listOf<Pair<Activity, () -> Unit>>(
                login to { login.onLoginClick(View(app)) }, register to { register.onRegisterClick(View(app)) })) {
            submit()
            assertEquals(string(R.string.please_input_monile), toast())
            type(screen, R.id.mEtMobile, TestBackend.MOBILE)
            // Once the mobile is filled, a tap on mIvTerm leads the next submit to fail with the
            // terms toast. The mobile check therefore comes before the terms check.
            view<View>(screen, R.id.mIvTerm).performClick()
            submit()
            assertEquals(string(R.string.please_agree_term), toast())

            // The first ClickableSpan in mTvTerm opens the terms in a WebActivity.
            Screens.clickLink(view(screen, R.id.mTvTerm))
            val web = started()
            assertEquals(WebActivity::class.java.name, web.component?.className)
            assertTrue(web.getStringExtra("url")!!.endsWith("article/info?id=1"))
        }
    }

    @Test
    fun weChatWithNoAccountBindsAMobileThenLogsStraightIn() {
        val login = open(LoginActivity::class.java)
        login.onWxLoginClick(View(app))
        // The WeChat entry screen must be opened for its result to reach the app; only then does
        // the binding screen start.
        follow(WXEntryActivity::class.java)

        val bind = follow(ThirdLoginBindMobileActivity::class.java)
        bind.onCodeClick(View(app))
        assertEquals(string(R.string.please_input_monile), toast())
        type(bind, R.id.mEtMobile, "13570070003")
        bind.onCodeClick(View(app))
        waitToast(string(R.string.send_success))
        // This second tap comes during the countdown, so no loading dialog is shown and no new
        // code is requested.
        bind.onCodeClick(View(app))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        type(bind, R.id.mEtVerificationCode, server.lastSmsCode("13570070003"))
        bind.onBindClick(View(app))
        waitToast(string(R.string.register_success))
        assertLoggedIn("13570070003")

        // After logout, a second WeChat login finds the account bound above and logs in without
        // the binding screen.
        TestBackend.logout()
        login.onWxLoginClick(View(app))
        follow(WXEntryActivity::class.java)
        waitToast(string(R.string.login_sucesss))
        assertLoggedIn("13570070003")
    }

    @Test
    fun qqOnTheRegisterScreenWithNoAccountOpensTheMobileBinding() {
        val register = open(RegisterActivity::class.java)
        register.onQQLoginClick(View(app))
        val intent = started()
        assertEquals(ThirdLoginBindMobileActivity::class.java.name, intent.component?.className)
        assertEquals(3, intent.getIntExtra("type", 0))
        // The auths extra is "qq:" followed by the openId of AppManager's mTencent handle.
        assertEquals("qq:" + AppManager.getInstance().mTencent.openId, intent.getStringExtra("auths"))
    }
}
