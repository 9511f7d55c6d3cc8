/*
 * Drives the settings screens as a logged-in user: the online update check and its dialog, the
 * download through DownloadManager, logout, the about page's dial links and binding WeChat and QQ.
 * setUp resets AppManager and logs in the default user. Download requests and the app's
 * versionName are controlled through Robolectric shadows. The version dialog is awaited through
 * the latest shown dialog, so each test must open only the dialog it checks.
 */
package com.norretix.seato.my

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.StartHost
import com.norretix.seato.TestBackend
import com.norretix.seato.config.PreferenceKeys
import com.norretix.seato.login.Screens
import com.norretix.seato.login.Screens.app
import com.norretix.seato.login.Screens.follow
import com.norretix.seato.login.Screens.open
import com.norretix.seato.login.Screens.started
import com.norretix.seato.login.Screens.text
import com.norretix.seato.login.Screens.view
import com.norretix.seato.login.Screens.waitToast
import com.norretix.seato.manager.AppManager
import com.norretix.seato.mvp.model.entity.VersionEntity
import com.norretix.seato.ui.activity.AboutUsActivity
import com.norretix.seato.ui.activity.AccountBindActivity
import com.norretix.seato.ui.activity.LoginActivity
import com.norretix.seato.ui.activity.SettingActivity
import com.norretix.seato.ui.activity.WebActivity
import com.norretix.seato.ui.dialog.VersionUpdateDialog
import com.norretix.seato.wxapi.WXEntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The update check, logout and legal terms, about us, binding WeChat and QQ. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {

    @Before
    fun setUp() {
        TestBackend.server
        Screens.freshAppManager()
        TestBackend.login()
    }

    @After
    fun tearDown() = Screens.closeAll()

    private fun versionDialog(): VersionUpdateDialog {
        // The update check answers asynchronously, so the helper idles until the latest dialog is
        // a VersionUpdateDialog.
        TestBackend.idleUntil { ShadowDialog.getLatestDialog() is VersionUpdateDialog }
        return ShadowDialog.getLatestDialog() as VersionUpdateDialog
    }

    private fun dialogText(dialog: VersionUpdateDialog, id: Int) = dialog.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun aNewerVersionIsOfferedAndDownloadedThroughTheDownloadManager() {
        val setting = open(SettingActivity::class.java)
        setting.onOnlineUpgradeClick(View(app))
        val dialog = versionDialog()
        // The installed app reports v1.0.0, as the about page shows, so the v1.0.1 on offer counts
        // as newer.
        assertEquals(app.getString(R.string.version_version) + "v1.0.1", dialogText(dialog, R.id.mTvCode))
        assertEquals(app.getString(R.string.version_cancel), dialogText(dialog, R.id.mBtnCancel))

        // The storage permissions are granted before the confirm tap, which starts the download.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        dialog.findViewById<View>(R.id.mBtnConfirm)!!.performClick()
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Exactly one request must exist among ids 0 to 3; single fails on none or on two.
        val request = (0L..3L).mapNotNull { downloads.getRequest(it) }.single()
        assertEquals(TestBackend.server.baseUrl() + "uploads/app/seato-1.0.1.apk", shadowOf(request).uri.toString())
        // Marking the request successful drives the app to its success toast and then to the
        // install-permission toast. The install-permission toast comes last, so the success toast
        // is checked with showedToast instead.
        shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
        waitToast("请允许安装未知来源软件")
        assertTrue(ShadowToast.showedToast("下载成功"))
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started().action)
    }

    @Test
    fun aDownloadRemovedFromTheNotificationEndsAsFailed() {
        val setting = open(SettingActivity::class.java)
        setting.onOnlineUpgradeClick(View(app))
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        versionDialog().findViewById<View>(R.id.mBtnConfirm)!!.performClick()
        val downloads = app.getSystemService(DownloadManager::class.java)!!
        // The request is removed by its id, as a swipe on the download notification would remove
        // it. The app then reports the download as failed.
        downloads.remove((0L..3L).single { shadowOf(downloads).getRequest(it) != null })
        waitToast("下载失败")
    }

    @Test
    fun theCheckSaysWhenUpToDateAndAForcedUpdateOnlyOffersExit() {
        // With the installed version equal to the offered 1.0.1, the check ends in a toast and no
        // dialog.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.1"
        val setting = open(SettingActivity::class.java)
        setting.onOnlineUpgradeClick(View(app))
        waitToast("已是最新版本")
        // the versions are compared part by part: 0.12.0 is older than 1.0.1
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.12.0"
        setting.onOnlineUpgradeClick(View(app))
        versionDialog().dismiss()

        // The dialog is built here with version 1.0.2 and listeners that do nothing, so only its
        // layout is checked, not what its buttons do.
        VersionUpdateDialog(setting, VersionEntity("", "", "1.0.2", 2, ""), object : VersionUpdateDialog.Listener {
            override fun onConfirm(dialog: VersionUpdateDialog) {}
            override fun onInstallPermissionNeeded(path: String) {}
        }).show()
        val forced = versionDialog()
        assertEquals(app.getString(R.string.version_exit), dialogText(forced, R.id.mBtnCancel))
        assertEquals(View.VISIBLE, forced.findViewById<View>(R.id.mTvForceUpdate)!!.visibility)
        // The dialog cannot be dismissed by back or by an outside touch.
        assertFalse(shadowOf(forced).isCancelable)
    }

    @Test
    fun logoutForgetsTheLoginAndARestartLandsOnLogin() {
        val setting = open(SettingActivity::class.java)
        setting.onLegalProvisionsClick(View(app))
        val terms = started()
        assertEquals(WebActivity::class.java.name, terms.component?.className)
        assertTrue(terms.getStringExtra("url")!!.endsWith("article/info?id=1"))

        // Exit clears the LoginEntity both in memory and in preferences, then starts the login
        // screen.
        setting.onExitClick(View(app))
        assertNull(AppManager.getInstance().loginEntity)
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(PreferenceKeys.loginEntity))
        assertEquals(LoginActivity::class.java.name, started().component?.className)
        // A restart through StartHost, reading the now-empty preferences, opens LoginActivity.
        assertTrue(StartHost.start() is LoginActivity)
    }

    @Test
    fun aboutUsShowsTheVersionAndDialsTheServiceNumbers() {
        val about = open(AboutUsActivity::class.java)
        assertEquals("v1.0.0", text(about, R.id.mTvVersion))
        for ((id, number) in listOf(R.id.mTvMobile1 to "tel:0000-00000001", R.id.mTvMobile2 to "tel:0000-00000002",
                R.id.mTvMobile3 to "tel:10000000000")) {
            // Each number is a ClickableSpan in its text view, and each must start a dial intent
            // with the matching tel URI.
            Screens.clickLink(view(about, id))
            val dial = started()
            assertEquals(Intent.ACTION_DIAL, dial.action)
            assertEquals(number, dial.dataString)
        }
    }

    @Test
    fun weChatAndQqAreBoundAndUnbound() {
        // A new number has neither account bound yet; newUser also logs in as this number,
        // replacing the login from setUp.
        Screens.newUser("13570140009")
        val screen = open(AccountBindActivity::class.java)
        TestBackend.idleUntil { text(screen, R.id.mTvWxBind) == app.getString(R.string.bind) }
        assertEquals(app.getString(R.string.bind), text(screen, R.id.mTvQQBind))

        // WeChat binding goes through WXEntryActivity, which the test must open. QQ binds without
        // a followed screen.
        screen.onWxClick(View(app))
        follow(WXEntryActivity::class.java)
        waitToast(app.getString(R.string.bind_success))
        TestBackend.idleUntil { text(screen, R.id.mTvWxName) == "微信用户" }
        assertEquals(app.getString(R.string.unbind), text(screen, R.id.mTvWxBind))
        screen.onQQClick(View(app))
        TestBackend.idleUntil { text(screen, R.id.mTvQQName) == "QQ用户" }
        assertEquals(app.getString(R.string.unbind), text(screen, R.id.mTvQQBind))

        // A tap on a bound account unbinds it; the label returns to bind and the name is cleared.
        screen.onWxClick(View(app))
        waitToast(app.getString(R.string.unbind_success))
        assertEquals(app.getString(R.string.bind), text(screen, R.id.mTvWxBind))
        screen.onQQClick(View(app))
        TestBackend.idleUntil { text(screen, R.id.mTvQQBind) == app.getString(R.string.bind) }
        assertEquals("", text(screen, R.id.mTvQQName))
    }
}
