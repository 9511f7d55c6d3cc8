/*
 * Runs a settings screen that opens the about, account-binding and legal pages, checks for an app
 * update on request, and logs the user out. An update check goes from getVersion to the
 * VersionView callbacks, which compare version numbers and may show VersionUpdateDialog. If
 * installing needs extra permission, the dialog's path is kept in apkPath and onActivityResult
 * later launches the installer. Logout clears the stored login and calls checkOneKeyLogin, whose
 * token goes to OneKeyLoginPresenter; its callbacks then save the new login and restart at
 * HomeActivity. Both presenters get their views in init and lose them in onDestroy.
 */
package com.norretix.seato.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.google.gson.Gson
import com.norretix.seato.R
import com.norretix.seato.config.PreferenceKeys
import com.norretix.seato.manager.AppManager
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.LoginEntity
import com.norretix.seato.mvp.model.entity.VersionEntity
import com.norretix.seato.mvp.presenter.common.GetVersionPresenter
import com.norretix.seato.mvp.presenter.user.OneKeyLoginPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.dialog.VersionUpdateDialog
import com.norretix.seato.util.PermissionHelper
import com.norretix.seato.util.TimeUtils
import com.norretix.seato.util.ToastUtil
import org.json.JSONObject

class SettingActivity : BaseActivity() {
    override fun getLayoutId(): Int
        = R.layout.activity_setting

    private val mGetVersionPresenter by lazy { GetVersionPresenter() }

    private val mOnekeyLoginPresenter by lazy { OneKeyLoginPresenter() }

    /**
     * Written only by the dialog's onInstallPermissionNeeded callback and read only in
     * onActivityResult, so it stays null and the install step does nothing until a download has
     * reported a path.
     */
    private var apkPath: String? = null

    init {
        // loadingDialog is shown and hidden around each request; a successful reply with null data
        // changes nothing on screen.
        mGetVersionPresenter.attachView(object : HomeContract.VersionView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<VersionEntity>) {
                if (result.data != null) {
                    result.data?.apply {
                        var versionName = "1.0.0"
                        var newVersionName = "1.0.0"
                        try {
                            // The installed version name comes from the package info; a null name
                            // or a failed lookup falls back to "1.0.0".
                            val packageManager = context.packageManager
                            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                            versionName = packageInfo?.versionName ?: "1.0.0"
                        } catch (e: Exception) {
                            versionName = "1.0.0"
                        }

                        try {
                            newVersionName = version
                            // A missing or empty server version is treated as "1.0.0", so it can
                            // raise the dialog only if the local version parses below 1000000.
                            if (newVersionName.isNullOrEmpty()) newVersionName = "1.0.0"
                        } catch (e: Exception) {
                            newVersionName = "1.0.0"
                        }

                        var versionCode = 1000000
                        var newVersionCode = 1000000

                        // Versions are compared as integers, three digits to each dotted part
                        try {
                            // For example "1.10.3" becomes 1010003. A name with a part that is not
                            // all digits falls back to 1000000, the same value as "1.0.0".
                            versionCode = versionName.split(".").fold(0) { code, part -> code * 1000 + part.toInt() }
                        } catch (e: Exception) {
                            versionCode = 1000000
                        }

                        try {
                            newVersionCode = newVersionName.split(".").fold(0) { code, part -> code * 1000 + part.toInt() }
                        } catch (e: Exception) {
                            newVersionCode = 1000000
                        }

                        // Only a strictly higher server version opens the dialog, for example
                        // local "1.2.0" gives 1002000 and server "1.10.0" gives 1010000, so the
                        // dialog shows; equal or lower versions reach the toast in the else
                        // branch.
                        if (newVersionCode > versionCode) {
                            VersionUpdateDialog(
                                context, this,
                                object : VersionUpdateDialog.Listener {
                                    override fun onConfirm(dialog: VersionUpdateDialog) {
                                        // The download starts only after both external storage
                                        // permissions are granted; on denial a toast is shown and
                                        // the dialog stays without downloading.
                                        PermissionHelper.PermissionRequest.with(activity)
                                            .permissions(
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            )
                                            .callback(object :
                                                PermissionHelper.PermissionCallback {
                                                override fun onGranted() {
                                                    dialog.startDownload()
                                                }

                                                override fun onDenied() {
                                                    ToastUtil.showToast(
                                                        this@SettingActivity,
                                                        getString(R.string.no_permission)
                                                    )
                                                }

                                            })
                                            .request()
                                    }

                                    override fun onInstallPermissionNeeded(path: String) {
                                        // Kept so that onActivityResult can install this file once
                                        // the user allows installs from this app.
                                        apkPath = path
                                    }

                                }
                            ).show()
                        } else {
                            ToastUtil.showToast(context, "已是最新版本")
                        }
                    }
                }
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(context, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<VersionEntity>) {
                ToastUtil.showToast(context, result.msg)
            }

        })

        // These callbacks handle the reply to loginWithToken, which is called only from
        // checkOneKeyLogin after a logout.
        mOnekeyLoginPresenter.attachView(object : UserContract.OneKeyLoginView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<LoginEntity>) {
                if (result.data != null) {
                    ToastUtil.showToast(this@SettingActivity, getString(R.string.login_sucesss))
                    // Memory gets a new LoginEntity built from four fields, while preferences get
                    // the whole reply data as JSON; commit writes synchronously, so both are
                    // stored before the task is finished and HomeActivity is started.
                    AppManager.getInstance().loginEntity = LoginEntity(
                        result.data!!.token,
                        result.data!!.mobile,
                        result.data!!.name,
                        result.data!!.avatar
                    )
                    PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString(
                            PreferenceKeys.loginEntity,
                            Gson().toJson(result.data)
                        )
                        .commit()

                    // finishAffinity closes this screen and the activities below it in the task,
                    // HomeActivity then opens as the new screen, and the one-key auth screen is
                    // closed last.
                    finishAffinity()
                    HomeActivity.start(activity)
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                }
            }

            // On error the toast is shown and the task and auth screen are closed with no login
            // stored, because onExitClick cleared it beforehand.
            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@SettingActivity, msg)
                finishAffinity()
                OneKeyLoginManager.getInstance().finishAuthActivity()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<LoginEntity>) {
                ToastUtil.showToast(this@SettingActivity, result.msg)
                finishAffinity()
                OneKeyLoginManager.getInstance().finishAuthActivity()
            }
        })
    }

    override fun initView() {
    }

    fun onAboutUsClick(v: View) {
        AboutUsActivity.start(activity)
    }

    fun onAccountBindClick(v: View) {
        AccountBindActivity.start(activity)
    }

    /**
     * Acts only for request code 0 on Android 8.0 or later; if installs are still not allowed or
     * no path was recorded, nothing happens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (context.packageManager.canRequestPackageInstalls()) {
                    apkPath?.let { path ->
                        val uri = TimeUtils.getFileUri(
                            context,
                            path
                        )
                        // NEW_TASK is set because the intent is started from a Context. The grant
                        // flags let the installer open the content Uri from getFileUri.
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) //添加这一句表示对目标应用临时授权该Uri所代表的文件
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION) //添加这一句表示对目标应用临时授权该Uri所代表的文件
                        intent.setDataAndType(uri, "application/vnd.android.package-archive")
                        context.startActivity(intent)
                    }
                }
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mGetVersionPresenter.detachView()
        mOnekeyLoginPresenter.detachView()
    }

    /**
     * The login is removed from memory and from preferences before the one-key flow starts, so a
     * failed or cancelled re-login leaves the user logged out.
     */
    fun onExitClick(v: View) {
        AppManager.getInstance().loginEntity = null
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .remove(PreferenceKeys.loginEntity)
            .commit()
        checkOneKeyLogin()
    }

    fun onLegalProvisionsClick(v: View) {
        // Opens WebActivity with the article URL that HttpManager builds for the id "1".
        WebActivity.launch(
            activity,
            HttpManager.getInstance().getArticleUrl("1")
        )
    }

    fun onOnlineUpgradeClick(v: View) {
        mGetVersionPresenter.getVersion()
    }

    /**
     * Named companion, so callers write SettingActivity.launch(activity) or
     * SettingActivity.Launcher.launch(activity).
     */
    companion object Launcher {
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, SettingActivity::class.java))
        }
    }

    /**
     * Opens the one-key auth screen with two listeners. The open listener falls back to
     * LoginActivity and finishes the task on any code other than 1000. The login listener, on code
     * 1000, reads the token field from the result JSON and passes it to loginWithToken; any other
     * code closes the task and the auth screen.
     */
    private fun checkOneKeyLogin() {
        OneKeyLoginManager.getInstance().openLoginAuth(false,
            OpenLoginAuthListener { code, _ ->
                if (code != 1000) {
                    LoginActivity.start(activity)
                    finishAffinity()
                }
            },
            OneKeyLoginListener { code, result ->
                if (code == 1000) {
                    val jsonObject = JSONObject(result)
                    mOnekeyLoginPresenter.loginWithToken(jsonObject.optString("token"))
                } else {
                    finishAffinity()
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                }
            })
    }
}
