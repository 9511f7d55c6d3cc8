/*
 * Binds a phone number to a third-party authorization. The user first requests an SMS code, then
 * submits the number and code together with the authorization type and auths passed in the
 * starting intent. Both presenters are attached in init to anonymous views that show a loading
 * dialog and toasts. A successful send starts a one-second countdown from 60 on the code button,
 * and mCounting blocks new requests while it runs. A successful registration saves the login
 * entity, opens home and finishes the affinity; onDestroy detaches both presenters and cancels the
 * timer.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.google.gson.Gson
import com.norretix.seato.R
import com.norretix.seato.config.PreferenceKeys
import com.norretix.seato.manager.AppManager
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.LoginEntity
import com.norretix.seato.mvp.presenter.user.RegisterPresenter
import com.norretix.seato.mvp.presenter.user.RegisterSendVerificationCodePresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_third_login_bind_mobile.*
import java.util.Timer
import java.util.TimerTask

/**
 * 第三方授权登录绑定手机
 */
class ThirdLoginBindMobileActivity : BaseActivity() {

    companion object {
        /**
         * 启动
         */
        fun start(activity: AppCompatActivity, type: Int, auths: String) {
            // The extra keys "type" and "auths" must match the lazy reads in mType and mAuths;
            // mType falls back to 2 when the extra is absent.
            activity.startActivity(Intent(activity, ThirdLoginBindMobileActivity::class.java)
                    .putExtra("type", type).putExtra("auths", auths))
        }
    }

    /**第三方授权类型*/
    private val mType: Int by lazy { intent.getIntExtra("type", 2) }

    /**第三方授权auths*/
    private val mAuths by lazy { intent.getStringExtra("auths") }

    /**手机号*/
    private var mMobile: String? = null

    /**发送验证码presenter*/
    private val mRegisterSendVerificationCodePresenter by lazy { RegisterSendVerificationCodePresenter() }

    /**注册presenter*/
    private val mRegisterPresenter by lazy { RegisterPresenter() }

    /**验证码计时器*/
    private lateinit var mTimer: Timer

    /**计时数*/
    private var mCountdown: Int = 60

    /**True from a successful send until its countdown ends, the first second before the first tick included*/
    private var mCounting = false

    /**
     * Runs at construction, before onCreate. Attaching is fine here because the callbacks touch
     * loadingDialog, context and views only when they are invoked.
     */
    init {

        mRegisterSendVerificationCodePresenter.attachView(object : UserContract.SendRegisterCodeView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {

                ToastUtil.showToast(this@ThirdLoginBindMobileActivity, getString(R.string.send_success))

                // The countdown starts only after a successful send, so a failed or erroring
                // request leaves the code button usable at once.
                startCountdown()
            }

            override fun showError(msg: String, errorCode: Int) {

                ToastUtil.showToast(this@ThirdLoginBindMobileActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ThirdLoginBindMobileActivity, result.msg)
            }
        })

        mRegisterPresenter.attachView(object : UserContract.RegisterView {

            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<LoginEntity>) {
                ToastUtil.showToast(this@ThirdLoginBindMobileActivity, getString(R.string.register_success))

                //注册成功后自动登录，直接进入主页

                AppManager.getInstance().loginEntity = result.data?.copy()

                // AppManager holds a copy of the entity, while preferences store the original
                // serialized to JSON; commit() writes synchronously before home is opened.
                val sp = PreferenceManager.getDefaultSharedPreferences(context)
                sp.edit().putString(PreferenceKeys.loginEntity, Gson().toJson(result.data)).commit()

                HomeActivity.start(activity)

                // Finishes this activity and those below it in the task with the same affinity, so
                // going back from home does not return to the login screens.
                finishAffinity()
            }

            override fun showError(msg: String, errorCode: Int) {

                ToastUtil.showToast(this@ThirdLoginBindMobileActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<LoginEntity>) {
                ToastUtil.showToast(this@ThirdLoginBindMobileActivity, result.msg)
            }
        })
    }

    /**
     * 开始计时
     */
    private fun startCountdown() {

        // A fresh Timer is made each time because a cancelled Timer cannot schedule new tasks; the
        // one before is cancelled here.
        mTimer.cancel()
        // Set before the first tick, which comes one second later, so taps during that first
        // second are ignored too.
        mCounting = true
        mTimer = Timer()
        // Uses a one-second delay and period. Trace: 60 becomes 59 on the first tick and shows
        // "59″"; after 60 ticks the value reaches 0, the timer stops and the count resets to 60.
        mTimer.scheduleAtFixedRate(object : TimerTask() {

            override fun run() {

                // TimerTask runs on the timer's own thread. Hopping to the UI thread keeps
                // mCountdown, mCounting and the view writes on the same thread that onCodeClick
                // reads from.
                runOnUiThread {

                    mCountdown--
                    if (mCountdown == 0) {
                        // Cancelling from inside its own task ends further ticks; the next
                        // successful send replaces the timer with a new one.
                        mTimer.cancel()
                        mCountdown = 60
                        mCounting = false
                        mTvCode.text = getString(R.string.verification_code_textview_regain)
                    } else {
                        mTvCode.text = getString(R.string.verification_code_textview_regain) + " " +
                                String.format("%02d", mCountdown) + "″"
                    }
                }
            }
        }, 1000, 1000)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_third_login_bind_mobile
    }

    override fun initView() {
        mTvCode.text = getString(R.string.verification_code_get_code)
        // startCountdown and onDestroy both call cancel on mTimer, so this lateinit assignment
        // must happen before either of them runs.
        mTimer = Timer()
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onBindClick(v: View) {

        mMobile = mEtMobile.text.toString().trim()
        val vCode = mEtVerificationCode.text.toString().trim()

        if (mMobile.isNullOrBlank()) {
            ToastUtil.showToast(this, getString(R.string.please_input_monile))
            return
        }

        if (vCode.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.please_input_verification_coode))
            return
        }

        //登录
        mRegisterPresenter.loginWithSmsCode(mMobile!!, vCode, mType, mAuths)
    }

    /**
     * 发送验证码
     */
    fun onCodeClick(v: View) {

        mMobile = mEtMobile.text.toString().trim()

        if (mMobile.isNullOrBlank()) {
            ToastUtil.showToast(this, getString(R.string.please_input_monile))
            return
        }

        // A code can be requested only when no countdown is running. Taps during a countdown do
        // nothing.
        if (!mCounting) {
            // mMobile is non-null here because the blank check above has already returned
            // otherwise.
            mRegisterSendVerificationCodePresenter.sendRegisterCode(mMobile!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        mRegisterSendVerificationCodePresenter.detachView()

        mRegisterPresenter.detachView()

        // Stops any pending ticks so they do not update views after the activity is destroyed.
        mTimer.cancel()
    }
}
