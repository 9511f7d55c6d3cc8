package com.norretix.seato

import android.preference.PreferenceManager
import com.norretix.seato.app.BaseApplication
import com.norretix.seato.config.PreferenceKeys
import com.norretix.seato.manager.AppManager
import com.norretix.seato.ui.activity.HomeActivity
import com.norretix.seato.ui.activity.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A1 start routing and A2 one-key login, from the manifest's launcher on. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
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
        TestBackend.logout()
        AppManager.getInstance().init(RuntimeEnvironment.getApplication() as BaseApplication)
        assertEquals(login, AppManager.getInstance().loginEntity)

        assertTrue(StartHost.start() is HomeActivity)
    }

    @Test
    fun oneKeyLoginSignsInWithTheCarriersTokenAndOpensHome() {
        System.setProperty("seato.sim.mobile", "13900000001")
        System.setProperty("seato.sim.token", TestBackend.server.issueFlashToken("13900000001"))

        assertTrue(StartHost.start() is HomeActivity)
        assertEquals("13900000001", AppManager.getInstance().loginEntity?.mobile)
        val saved = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .getString(PreferenceKeys.loginEntity, null)
        assertTrue(saved!!.contains(AppManager.getInstance().loginEntity!!.token))
    }
}
