/*
 * Shows a splash image with a five second countdown. When it ends, the home screen opens if a
 * login token is stored; otherwise one-key login starts. The login SDK returns a token, which
 * OneKeyLoginPresenter exchanges for a LoginEntity. On success that entity is kept in AppManager
 * and saved as JSON in shared preferences before home opens. Every error or failure callback shows
 * a toast, finishes this activity and closes the SDK's auth page.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.google.gson.Gson
import com.norretix.seato.R
import com.norretix.seato.config.PreferenceKeys
import com.norretix.seato.manager.AppManager
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.LoginEntity
import com.norretix.seato.mvp.presenter.user.OneKeyLoginPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_new_splash.*
import org.json.JSONObject

class NewSplashActivity : BaseActivity() {

    /**
     * Image address given to Launcher.start under the image extra; null when the activity is
     * started without it.
     */
    private val imageUrl: String? by lazy { intent.getStringExtra("image") }

    private val timer = object : CountDownTimer(5000, 1_000) {
        override fun onFinish() {
            val entity = AppManager.getInstance().loginEntity
            // A null entity, or a null, empty or blank token, all lead to login.
            if (entity?.token.isNullOrBlank()) {
                startOneKeyLogin()
            } else {
                HomeActivity.start(activity)
                finish()
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division rounds down, so 4999 ms left shows 4.
            mTvTimer.text = "倒计时${millisUntilFinished / 1000}秒"
        }
    }

    companion object Launcher {
        fun start(activity: AppCompatActivity, image: String) {
            activity.startActivity(Intent(activity, NewSplashActivity::class.java).putExtra("image", image))
        }
    }

    private val presenter: OneKeyLoginPresenter by lazy { OneKeyLoginPresenter() }

    init {
        presenter.attachView(object : UserContract.OneKeyLoginView {
            override fun showLoading() = loadingDialog.show()

            override fun onSuccess(result: HttpResultEntity<LoginEntity>) {
                result.data?.let { entity ->
                    ToastUtil.showToast(this@NewSplashActivity, getString(R.string.login_sucesss))
                    // Only these four fields are copied into the in-memory entity.
                    AppManager.getInstance().loginEntity = LoginEntity(
                            token = entity.token,
                            mobile = entity.mobile,
                            name = entity.name,
                            avatar = entity.avatar
                    )
                    // commit writes synchronously, so the login is stored before home starts; the
                    // whole result.data is saved, not the copy above.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PreferenceKeys.loginEntity, Gson().toJson(result.data)).commit()
                    HomeActivity.start(activity)
                    // Closes the activities below this one in the task, leaving home on its own;
                    // the SDK auth page is closed separately on the next line.
                    finishAffinity()
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                }
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@NewSplashActivity, msg)
                finish()
                OneKeyLoginManager.getInstance().finishAuthActivity()
            }

            override fun hideLoading() = loadingDialog.dismiss()

            override fun onFailure(result: HttpResultEntity<LoginEntity>) {
                ToastUtil.showToast(this@NewSplashActivity, result.msg)
                finish()
                OneKeyLoginManager.getInstance().finishAuthActivity()
            }
        })
    }

    // Opens the one-key login page; falls back to the regular login screen if it can't be shown
    private fun startOneKeyLogin() = OneKeyLoginManager.getInstance().openLoginAuth(false, OpenLoginAuthListener { code, result ->
            if (code != 1000) {
                LoginActivity.start(activity)
                finish()
            }
        },
            OneKeyLoginListener { code, result ->
                if (code == 1000) {
                    val jsonObject = JSONObject(result)
                    // optString gives an empty string when the result has no token field, and that
                    // value is still sent to the presenter.
                    val token: String = jsonObject.optString("token")
                    presenter.loginWithToken(token)
                } else {
                    // Any code other than 1000 here finishes the splash and closes the auth page
                    // without going to the regular login screen.
                    finish()
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                }
            }
        )

    override fun getLayoutId() = R.layout.activity_new_splash

    override fun initView() {
        setFullScreen()
        Glide.with(context).load(imageUrl).into(mIvImage)
        timer.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Cancelling keeps onFinish from opening home or login after the activity is destroyed.
        timer.cancel()
    }
}
