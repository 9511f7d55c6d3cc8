/*
 * Runs the screen where a user receives an SMS code for a mobile number and submits it to log in
 * (type 0) or register (type 1). Both values come from the launching Intent. All four presenters
 * are attached to anonymous views in init. Each send-success callback starts a once-per-second
 * countdown that blocks resending until it ends. A login or register success stores the returned
 * entity in AppManager and in default SharedPreferences as JSON, then opens HomeActivity.
 * onDestroy detaches every presenter and cancels the timer.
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
import com.norretix.seato.mvp.presenter.user.LoginPresenter
import com.norretix.seato.mvp.presenter.user.LoginSendVerificationCodePresenter
import com.norretix.seato.mvp.presenter.user.RegisterPresenter
import com.norretix.seato.mvp.presenter.user.RegisterSendVerificationCodePresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_verification_code.*
import java.util.Timer
import java.util.TimerTask

class VerificationCodeActivity : BaseActivity() {
    companion object {
        /**
         * Puts the number under "mobile" and the flow under "type". Only 0 and 1 lead to a
         * request; any other type leaves the button text empty, and the clicks send nothing.
         */
        fun start(activity: AppCompatActivity, mobile: String, type: Int) {
            activity.startActivity(
                Intent(
                    activity,
                    VerificationCodeActivity::class.java
                ).putExtra("mobile", mobile).putExtra("type", type)
            )
        }
    }

    /**
     * Lazy, so the intent is read on first use in initView rather than during construction.
     */
    private val mobile: String by lazy {
        intent.getStringExtra("mobile")
    }
    /**
     * A missing extra falls back to 0, which selects the login flow everywhere below.
     */
    private val type: Int by lazy {
        intent.getIntExtra("type", 0)
    }

    /**
     * 登录发送短信验证码P
     */
    private val mLoginSendVerificationCodePresenter: LoginSendVerificationCodePresenter by lazy { LoginSendVerificationCodePresenter() }

    /**
     * 验证码登录P
     */
    private val mLoginPresenter: LoginPresenter by lazy { LoginPresenter() }


    /**
     * 注册发送短信验证码P
     */
    private val mRegisterSendVerificationCodePresenter: RegisterSendVerificationCodePresenter by lazy { RegisterSendVerificationCodePresenter() }

    /**
     * 注册P
     */
    private val mRegisterPresenter: RegisterPresenter by lazy { RegisterPresenter() }

    /**
     * Touching each lazy presenter here creates it and attaches its view while the activity is
     * being constructed. The callbacks reach loadingDialog and the views only when a presenter
     * invokes them later.
     */
    init{
        mLoginSendVerificationCodePresenter.attachView(object :UserContract.SendLoginCodeView{
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@VerificationCodeActivity,getString(R.string.send_success))
            // Only a confirmed send locks the resend button; an error or failure leaves it usable
            // so the user can retry at once.
            startCountdown()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@VerificationCodeActivity,msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@VerificationCodeActivity,result.msg)
            }
        })
      mLoginPresenter.attachView(object:UserContract.CodeLoginView{
          override fun showLoading() {
              loadingDialog.show()
          }

          override fun onSuccess(result: HttpResultEntity<LoginEntity>) {
              ToastUtil.showToast(this@VerificationCodeActivity,getString(R.string.login_sucesss))
              // The in-memory entity is a copy, while the preferences get result.data serialized
              // by Gson. commit writes synchronously, so the value is on disk before HomeActivity
              // starts.
              AppManager.getInstance().loginEntity=result.data?.copy()
              PreferenceManager.getDefaultSharedPreferences(context)
                  .edit()
                  .putString(
                      PreferenceKeys.loginEntity,
                      Gson().toJson(result.data)
                  )
                  .commit()
              HomeActivity.start(activity)
              // Ends this activity and those below it in the task, so Back from HomeActivity
              // cannot return to the code screen.
              finishAffinity()
          }

          override fun showError(msg: String, code: Int) {
              ToastUtil.showToast(this@VerificationCodeActivity,msg)
          }

          override fun hideLoading() {
              loadingDialog.dismiss()
          }

          override fun onFailure(result: HttpResultEntity<LoginEntity>) {
              ToastUtil.showToast(this@VerificationCodeActivity,result.msg)
          }
      })
        mRegisterSendVerificationCodePresenter.attachView(object:UserContract.SendRegisterCodeView{
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@VerificationCodeActivity,getString(R.string.send_success))
                startCountdown()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@VerificationCodeActivity,msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@VerificationCodeActivity,result.msg)
            }
        })
        mRegisterPresenter.attachView(object:UserContract.RegisterView{
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<LoginEntity>) {
                ToastUtil.showToast(this@VerificationCodeActivity,getString(R.string.register_success))
                // Same persistence and navigation as the login success above, so both flows leave
                // the same stored state.
                AppManager.getInstance().loginEntity=result.data?.copy()
                PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(
                        PreferenceKeys.loginEntity,
                        Gson().toJson(result.data)
                    )
                    .commit()
                HomeActivity.start(activity)
                finishAffinity()

            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@VerificationCodeActivity,msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<LoginEntity>) {
                ToastUtil.showToast(this@VerificationCodeActivity,result.msg)
            }
        })
    }

    /**
     * Assigned in initView and replaced by startCountdown; onDestroy cancels whichever instance is
     * current.
     */
    private lateinit var timer: Timer
    /**
     * The countdown restores 60 on reaching 0.
     */
    private var countdown: Int = 60
    /**
     * True from a successful send until its countdown ends, the first second before the first tick
     * included; onCodeClick only sends while it is false.
     */
    private var counting = false
    override fun getLayoutId(): Int = R.layout.activity_verification_code

    override fun initView() {
        mTvMobile.text = mobile
        mTvCode.text = getString(R.string.verification_code_get_code)
        mBtnOperation.text = when (type) {
            0 -> getString(R.string.login)
            1 -> getString(R.string.register)
            else -> ""
        }
        // Created before any send, so startCountdown and onDestroy always find an instance to
        // cancel.
        timer = Timer()
       when (type){
           // A code is requested as soon as the screen opens, with no tap needed.
           0->mLoginSendVerificationCodePresenter.sendSmsCode(mobile)
           // For the register flow the code request goes through sendRegisterCode; its
           // success callback also starts the countdown.
           1->mRegisterSendVerificationCodePresenter.sendRegisterCode(mobile)
       }
    }

    fun onBackClick(v: View) {
        finish()
    }

    /**
     * Taps during a running countdown are ignored; once counting turns false, the same
     * flow-specific request is sent again.
     */
    fun onCodeClick(v: View) {
        if (!counting) {
            when (type){
                0->mLoginSendVerificationCodePresenter.sendSmsCode(mobile)
                1->mRegisterSendVerificationCodePresenter.sendRegisterCode(mobile)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mLoginSendVerificationCodePresenter.detachView()
        mLoginPresenter.detachView()
        mRegisterSendVerificationCodePresenter.detachView()
        mRegisterPresenter.detachView()
        // Stops pending ticks so none changes mTvCode after the activity is gone.
        timer.cancel()
    }

    fun onOperationClick(v: View) {
        // Surrounding whitespace is trimmed before the blank check, so a code of only spaces is
        // rejected with a toast and nothing is sent.
        var verifyCode = mEtVerificationCode.text.toString().trim()
        if (verifyCode.isBlank()) {
            ToastUtil.showToast(
                this,
                getString(R.string.please_input_verification_coode)
            )
            return
        }
        when (type){
            0->mLoginPresenter.login(mobile,verifyCode)
            // The register flow goes through loginWithSmsCode with the fixed arguments 1 and an
            // empty string.
            1->mRegisterPresenter.loginWithSmsCode(mobile,verifyCode,1,"")
        }
    }

    private fun startCountdown() {
        // A fresh Timer each time, because a cancelled Timer takes no new task; the one before is
        // cancelled here.
        timer.cancel()
        counting = true
        timer = Timer()
        // The first tick comes after 1000 ms, then one every 1000 ms, on the Timer's own thread.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Views and the countdown fields are only touched on the UI thread, so each tick
                // is posted there.
                runOnUiThread {
                    countdown -= 1
                    // Traced from 60, the first tick shows 59 and the fifty-ninth shows 01. The
                    // sixtieth, about 60 s after the send, reaches 0, stops the timer and restores
                    // the plain label.
                    if (countdown == 0) {
                        // Cancelling from inside the task stops any later runs; the next send
                        // builds a new Timer.
                        timer.cancel()
                        countdown = 60
                        counting = false
                        mTvCode.text = getString(R.string.verification_code_textview_regain)
                    } else {
                        // %02d pads single digits, so 5 is shown as "05" after the label text.
                        mTvCode.text = "${getString(R.string.verification_code_textview_regain)} ${String.format(
                            "%02d",
                            countdown
                        )}″"
                    }
                }
            }
        }, 1000, 1000)
    }
}
