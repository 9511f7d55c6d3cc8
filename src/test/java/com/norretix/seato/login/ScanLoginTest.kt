/*
 * Checks the QR login confirmation flow. The test grants the camera permission, opens the scanner
 * from the settings screen and feeds text straight to its ScannerView, then watches the server's
 * webLogins records. A record moves to "scanned" once the confirm screen opens and to "confirmed"
 * after the confirm tap. setUp logs the default user in, and that user's mobile must end up on the
 * record.
 */
package com.norretix.seato.login

import android.Manifest
import android.view.View
import com.mylhyl.zxing.scanner.ScannerView
import com.norretix.seato.R
import com.norretix.seato.TestBackend
import com.norretix.seato.login.Screens.app
import com.norretix.seato.login.Screens.follow
import com.norretix.seato.login.Screens.open
import com.norretix.seato.login.Screens.waitToast
import com.norretix.seato.ui.activity.ScanLoginActivity
import com.norretix.seato.ui.activity.ScannerActivity
import com.norretix.seato.ui.activity.SettingActivity
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Confirm a web page's login by scanning its QR code. */
@RunWith(RobolectricTestRunner::class)
class ScanLoginTest {

    @Before
    fun setUp() {
        TestBackend.server
        TestBackend.login()
    }

    @After
    fun tearDown() = Screens.closeAll()

    /**
     * The records are parsed as a JSON array each time. The result is null if no record, or more
     * than one record, has this security_id.
     */
    private fun webLogin(id: String) = JSONArray(TestBackend.server.records("webLogins")).let { all ->
        (0 until all.length()).map { all.getJSONObject(it) }.singleOrNull { it.getString("security_id") == id }
    }

    @Test
    fun aScannedLoginCodeIsConfirmedAndOtherCodesAreRefused() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ScannerActivity.launch(open(SettingActivity::class.java))
        val scanner = follow(ScannerActivity::class.java)
        val view = Screens.view<ScannerView>(scanner, R.id.mLayoutScanner)

        // scan returns true even for text that is not a login code; the refusal shows only as the
        // toast that follows.
        assertTrue(view.scan("https://example.com/not-a-login"))
        assertEquals("无法识别的二维码", Screens.toast())
        // The scan is retried while the looper idles until the view accepts the login payload.
        TestBackend.idleUntil { view.scan("{\"type\":\"login\",\"content\":\"web-7-1\"}") }

        val confirm = follow(ScanLoginActivity::class.java)
        assertTrue(scanner.isFinishing)
        // The confirm screen is open before the record reaches "scanned", so the test waits for
        // the server state.
        TestBackend.idleUntil { "scanned" == webLogin("web-7-1")?.optString("state") }
        assertEquals(TestBackend.MOBILE, webLogin("web-7-1")!!.getString("mobile"))
        confirm.onConfirmClick(View(app))
        waitToast(app.getString(R.string.confirm_success))
        assertEquals("confirmed", webLogin("web-7-1")!!.getString("state"))
        assertTrue(confirm.isFinishing)
    }
}
