/*
 * Decides where the app goes after launch and keeps the splash on screen for at least two seconds.
 * A truck-preference deep link with an id, for a user who already holds a token, opens the home
 * and detail screens after that delay and skips everything else. Every other launch first requests
 * the phone-state permission. Once it is granted, a banner request runs: its first image is
 * forwarded to NewSplashActivity, or, if there is none, a login check opens HomeActivity or starts
 * one-key login. A successful one-key login exchanges the returned token through a presenter,
 * caches and persists the login, then opens HomeActivity.
 */
package com.norretix.seato.ui.activity

import android.Manifest
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.preference.PreferenceManager
import com.bumptech.glide.Glide
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.google.gson.Gson
import com.norretix.seato.R
import com.norretix.seato.config.PreferenceKeys
import com.norretix.seato.manager.AppManager
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.contract.HomeContract.BannerView
import com.norretix.seato.mvp.model.entity.BannerEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.LoginEntity
import com.norretix.seato.mvp.presenter.common.GetSplashPresenter
import com.norretix.seato.mvp.presenter.user.OneKeyLoginPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckPreferentialDetailActivity
import com.norretix.seato.util.LogUtil
import com.norretix.seato.util.ToastUtil
import com.norretix.seato.util.PermissionHelper.PermissionCallback
import com.norretix.seato.util.PermissionHelper.PermissionRequest
import org.json.JSONObject

class SplashActivity : BaseActivity() {
    /**
     * Set when the banner request reports loading, and both navigation helpers measure elapsed
     * time from it. If it was never set it stays 0, so the elapsed time is huge and navigation
     * happens at once.
     */
    private var startTime: Long = 0
    /**
     * Holds whichever wait timer a navigation helper started last, so onDestroy can cancel it.
     */
    private var countDownTimer: CountDownTimer? = null
    private val splashPresenter by lazy { GetSplashPresenter() }
    private val onekeyLoginPresenter by lazy { OneKeyLoginPresenter() }
    private val splashDuration = 2000L // 2秒启动界面显示时间
    // Holds the deep link's delayed start, removed in onDestroy when the splash is left first
    private val handler = Handler()

    /**
     * The presenter views are attached in the initializer, before onCreate. Their callbacks only
     * use the context and the dialogs when they fire later.
     */
    init {
        // 初始化广告/Banner Presenter
        splashPresenter.attachView(object : BannerView {
            override fun showLoading() {
                startTime = System.currentTimeMillis()
            }
            override fun hideLoading() {}
            override fun onSuccess(result: HttpResultEntity<List<BannerEntity>>) {
                // A null data list is treated the same as an empty one.
                result.data.orEmpty().let {
                    if (it.isEmpty()) {
                        // Banner为空，按登录状态跳转
                        checkLoginAndNavigate()
                    } else {
                        // 加载广告图片并跳转到NewSplashActivity
                        val imageUrl = it.first().image
                        // Preloads the image into Glide's cache so the next screen can show it
                        // without waiting for the download.
                        Glide.with(context).load(imageUrl).preload()
                        navigateAfterSplash(imageUrl)
                    }
                }
            }
            override fun onFailure(result: HttpResultEntity<List<BannerEntity>>) {
                // 广告加载失败，按登录状态跳转
                checkLoginAndNavigate()
            }
            override fun showError(error: String, code: Int) {
                checkLoginAndNavigate()
            }
        })
        // 登录Presenter
        onekeyLoginPresenter.attachView(object : UserContract.OneKeyLoginView {
            override fun showLoading() {
                loadingDialog.show()
            }
            override fun hideLoading() {
                loadingDialog.dismiss()
            }
            override fun onSuccess(result: HttpResultEntity<LoginEntity>) {
                // When data is null, nothing further runs here.
                if (result.data != null) {
                    ToastUtil.showToast(this@SplashActivity, getString(R.string.login_sucesss))
                    // 缓存登录信息
                    AppManager.getInstance().loginEntity = LoginEntity(
                            result.data!!.token,
                            result.data!!.mobile,
                            result.data!!.name,
                            result.data!!.avatar
                        )
                    // commit writes synchronously, so the saved login is on disk before
                    // HomeActivity starts.
                    val sp = PreferenceManager.getDefaultSharedPreferences(context)
                    sp.edit().putString(PreferenceKeys.loginEntity, Gson().toJson(result.data)).commit()
                    // 跳转主页
                    HomeActivity.start(activity)
                    // finishAffinity closes the splash together with the activities below it in
                    // the task, and then the one-key login auth page is closed as well.
                    finishAffinity()
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                }
            }
            override fun onFailure(result: HttpResultEntity<LoginEntity>) {
                ToastUtil.showToast(this@SplashActivity, result.msg)
                // Both failure paths show a toast, close the task's activities and the auth page,
                // and open no other screen.
                finishAffinity()
                OneKeyLoginManager.getInstance().finishAuthActivity()
            }
            override fun showError(error: String, code: Int) {
                ToastUtil.showToast(this@SplashActivity, error)
                finishAffinity()
                OneKeyLoginManager.getInstance().finishAuthActivity()
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initView() {
        setFullScreen()
        // 处理跳转逻辑
        val uri = intent.data
        // Only a deep link whose path is exactly /truck-preference, that carries an id query
        // parameter and that comes from a user with a non-blank token is handled here. Every other
        // launch falls through to the permission request.
        if (uri != null && uri.path == "/truck-preference") {
            val preferentialId = uri.getQueryParameter("id")
            if (preferentialId != null) {
                if (AppManager.getInstance().loginEntity?.token?.isNotBlank() == true) {
                    handler.postDelayed({
                        val home = Intent(activity, HomeActivity::class.java)
                        val detail =
                            Intent(activity, ContainerTruckPreferentialDetailActivity::class.java)
                                .putExtra("id", preferentialId)
                        // Starting both intents as one stack puts HomeActivity under the detail
                        // screen, so going back from the detail lands on home.
                        startActivities(arrayOf(home, detail))
                        finish()
                    }, splashDuration)
                    // Returning skips the permission request and the banner load entirely for this
                    // path.
                    return
                }
            }
        }
        PermissionRequest.with(activity)
            .permissions(Manifest.permission.READ_PHONE_STATE)
            .callback(object : PermissionCallback {
                override fun onGranted() {
                    if (AppManager.getInstance().loginEntity == null) {
                        // Phone info is requested only when no login is cached, ahead of a
                        // possible one-key login, and its result is only logged.
                        OneKeyLoginManager.getInstance().getPhoneInfo(object : GetPhoneInfoListener {
                            override fun getPhoneInfoStatus(code: Int, result: String) {
                                LogUtil.logger.log("$code$result")
                            }
                        })
                    }
                    // 加载闪屏纯图
                    splashPresenter.loadBanners("4", 1000)
                }
                // Denying the permission closes the splash without navigating anywhere.
                override fun onDenied() = finish()
            }).request()
    }

    override fun onDestroy() {
        super.onDestroy()
        splashPresenter.detachView()
        onekeyLoginPresenter.detachView()
        // Cancelling the timer and clearing the handler stop a pending navigation from starting
        // activities after the splash is gone.
        countDownTimer?.cancel()
        handler.removeCallbacksAndMessages(null)
    }

    // 跳转NewSplashActivity并关闭当前页
    private fun navigateAfterSplash(imageUrl: String) {
        // If the minimum time has already passed, navigate now; otherwise wait out the rest. For
        // example, a banner response after 600 ms gives a 1400 ms timer, so NewSplashActivity
        // opens two seconds after loading began.
        val elapsedTime = System.currentTimeMillis() - startTime
        if (elapsedTime > splashDuration) {
            NewSplashActivity.start(activity, imageUrl)
            finish() // 关闭SplashActivity
        } else {
            // The 100 ms tick does nothing, and only onFinish matters.
            countDownTimer = object : CountDownTimer(splashDuration - elapsedTime, 100) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    NewSplashActivity.start(activity, imageUrl)
                    finish()
                }
            }
            countDownTimer?.start()
        }
    }

    // 检查登录状态：已登录跳转主页，否则一键登录
    private fun checkLoginAndNavigate() {
        val elapsedTime = System.currentTimeMillis() - startTime
        if (elapsedTime > splashDuration) {
            // The timer below makes the same decision. A non-blank cached token means home, while
            // no login or a null or blank token means one-key login.
            if (AppManager.getInstance().loginEntity?.token?.isNotBlank() == true) {
                HomeActivity.start(activity)
                finish()
            } else {
                startOneKeyLogin()
            }
        } else {
            countDownTimer = object : CountDownTimer(splashDuration - elapsedTime, 100) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    if (AppManager.getInstance().loginEntity?.token?.isNotBlank() == true) {
                        HomeActivity.start(activity)
                        finish()
                    } else {
                        startOneKeyLogin()
                    }
                }
            }
            countDownTimer?.start()
        }
    }

    // 一键登录逻辑
    private fun startOneKeyLogin() {
        // Opens the SDK's login authorization page. Any status other than 1000 from opening it
        // sends the user to LoginActivity instead.
        OneKeyLoginManager.getInstance().openLoginAuth(false, object : OpenLoginAuthListener {
            override fun getOpenLoginAuthStatus(code: Int, info: String) {
                if (code != 1000) {
                    LoginActivity.start(activity)
                    finish()
                }
            }
        }, object : OneKeyLoginListener {
            override fun getOneKeyLoginStatus(code: Int, result: String) {
                // On status 1000 the result string is parsed as JSON and its token field is passed
                // to the presenter, whose callbacks above finish the flow. Any other status closes
                // the splash and the auth page.
                if (code == 1000) {
                    val json = JSONObject(result)
                    onekeyLoginPresenter.loginWithToken(json.optString("token"))
                } else {
                    finish()
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                }
            }
        })
    }
}
