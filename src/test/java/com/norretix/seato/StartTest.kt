/*
 * Checks where a launch ends, driving it through StartHost. With no saved login it ends on the
 * login screen; with a login saved to preferences it ends on home; with one-key login fed through
 * system properties it ends on home with the login stored. setUp starts the server before the app
 * can read its address and clears any in-memory login. tearDown drops the properties and closes
 * every screen, so no test sees another's state.
 */
package com.norretix.seato

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import com.norretix.seato.app.BaseApplication
import com.norretix.seato.config.PreferenceKeys
import com.norretix.seato.manager.AppManager
import com.norretix.seato.ui.activity.HomeActivity
import com.norretix.seato.ui.activity.LoginActivity
import com.norretix.seato.ui.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Start routing and one-key login, from the manifest's launcher on. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
        // Touched only for its lazy start, which publishes the server address as a system
        // property.
        TestBackend.server
        TestBackend.logout()
    }

    @After
    fun tearDown() {
        System.clearProperty("seato.sim.mobile")
        System.clearProperty("seato.sim.token")
        TestBackend.closeAll()
    }

    @Test
    fun withNoSavedLoginAndNoOneKeyLoginTheStartEndsOnTheLoginScreen() {
        assertTrue(StartHost.start() is LoginActivity)
    }

    @Test
    fun aSavedLoginSurvivesARestartAndTheStartEndsOnHome() {
        val login = TestBackend.login()
        // Clearing the in-memory login and re-running init makes the restored value come only from
        // the saved preferences.
        TestBackend.logout()
        AppManager.getInstance().init(RuntimeEnvironment.getApplication() as BaseApplication)
        assertEquals(login, AppManager.getInstance().loginEntity)

        assertTrue(StartHost.start() is HomeActivity)
    }

    @Test
    fun aTruckLinkLeftWithinTheSplashsTwoSecondsOpensNothing() {
        TestBackend.login()
        val splash = TestBackend.open(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("seato://app/truck-preference?id=1")))
        // The splash is destroyed before its delay runs out; 3 s of clock then pass and nothing
        // may be started.
        TestBackend.screen(splash).pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun oneKeyLoginSignsInWithTheCarriersTokenAndOpensHome() {
        System.setProperty("seato.sim.mobile", "13900000001")
        // The token is issued by the server for the same number, so the sign-in can go through.
        System.setProperty("seato.sim.token", TestBackend.server.issueFlashToken("13900000001"))

        assertTrue(StartHost.start() is HomeActivity)
        assertEquals("13900000001", AppManager.getInstance().loginEntity?.mobile)
        val saved = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .getString(PreferenceKeys.loginEntity, null)
        assertTrue(saved!!.contains(AppManager.getInstance().loginEntity!!.token))
    }
}
