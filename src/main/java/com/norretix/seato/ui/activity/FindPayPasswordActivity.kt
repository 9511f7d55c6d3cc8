/*
 * Lets the logged-in user set a new payment password after proving a code the server sends. Three
 * presenters chain. The send presenter requests a code and, on success, starts a 60-second
 * countdown that blocks more sends. The confirm button checks that both fields are filled and asks
 * the check presenter to verify the code. Only a successful check makes the password presenter
 * submit the password, and that presenter's success closes the screen. The countdown state lives
 * in mCountdownSeconds, mCounting and mTimer. mTimer is replaced on each start and cancelled in
 * onDestroy, so initView must set it before either runs.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.manager.AppManager
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.presenter.user.CheckFindPayPasswordCodePresenter
import com.norretix.seato.mvp.presenter.user.FindPayPasswordPresenter
import com.norretix.seato.mvp.presenter.user.SendFindPayPasswordCodePresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_find_pay_password.*
import java.util.Timer
import java.util.TimerTask

/**
 * 找回支付密码界面
 */
class FindPayPasswordActivity : BaseActivity() {
    /**
     * The tick handler puts it back to 60 when it reaches zero.
     */
    private var mCountdownSeconds = 60
    /**
     * True from a successful send until its countdown ends, the first second before the first tick
     * included.
     */
    private var mCounting = false
    /**
     * Set first in initView. Cancelled timers are never reused; startCountdown replaces them
     * instead.
     */
    private lateinit var mTimer: Timer
    private val mSendFindPayPasswordCodePresenter by lazy { SendFindPayPasswordCodePresenter() }
    private val mCheckFindPayPasswordCodePresenter by lazy { CheckFindPayPasswordCodePresenter() }
    private val mFindPayPasswordPresenter by lazy { FindPayPasswordPresenter() }

    companion object {
        /**
         * Opened without a result; a successful reset just finishes this screen.
         */
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, FindPayPasswordActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_find_pay_password

    init {
        mSendFindPayPasswordCodePresenter.attachView(object : UserContract.SendFindPayPasswordCodeView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@FindPayPasswordActivity, msg)
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@FindPayPasswordActivity, getString(R.string.send_success))
                // The countdown starts only after the server confirms the send, so a failed send
                // leaves the button free to retry at once.
                startCountdown()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@FindPayPasswordActivity, result.msg)
            }
        })

        mCheckFindPayPasswordCodePresenter.attachView(object : UserContract.CheckFindPayPasswordCodeView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@FindPayPasswordActivity, msg)
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                // The password is read from the field again at this moment, so the text in the
                // field now is what gets submitted, and the verified code is not passed on.
                val password = mEtPassword.text.toString().trim()
                mFindPayPasswordPresenter.findPayPassword(password)
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@FindPayPasswordActivity, result.msg)
            }
        })

        mFindPayPasswordPresenter.attachView(object : UserContract.FindPayPasswordView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@FindPayPasswordActivity, msg)
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@FindPayPasswordActivity, getString(R.string.update_success))
                finish()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@FindPayPasswordActivity, result.msg)
            }
        })
    }

    override fun initView() {
        // With no stored login entity, the text is set to null, and the TextView shows it as
        // empty.
        mTvMobile.text = AppManager.getInstance().loginEntity?.mobile
        mTvCode.text = getString(R.string.verification_code_get_code)
        // Created here so the first startCountdown and onDestroy have a Timer to cancel.
        mTimer = Timer()
    }

    fun onBackClick(v: View) {
        finish()
    }

    /**
     * 点击获取验证码
     */
    @Suppress("UNUSED_PARAMETER")
    fun onCodeClick(v: View) {
        // Taps during a countdown are ignored.
        if (!mCounting) {
            //未在倒计时，可以获取验证码
            mSendFindPayPasswordCodePresenter.sendCode()
        }
    }

    /**
     * Both fields are checked locally, code first. The password request waits for the check view's
     * onSuccess.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onConfirmClick(v: View) {
        val code = mEtVerificationCode.text.toString().trim()
        val password = mEtPassword.text.toString().trim()
        if (code.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.please_input_verification_coode))
            return
        }
        if (password.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.set_pay_password_edittext_password))
            return
        }
        // Only the code goes to the server at this step; the password stays in its field until the
        // check succeeds.
        mCheckFindPayPasswordCodePresenter.checkCode(code)
    }

    override fun onDestroy() {
        // Each presenter attached in the initializer is detached here, before the timer is
        // stopped.
        super.onDestroy()
        mSendFindPayPasswordCodePresenter.detachView()
        mCheckFindPayPasswordCodePresenter.detachView()
        mFindPayPasswordPresenter.detachView()
        //退出界面，须要停掉定时器
        mTimer.cancel()
    }

    /**
     * 开启倒计时
     */
    private fun startCountdown() {
        //开启定时器
        mTimer.cancel()
        mCounting = true
        // A fresh Timer is needed because a java.util.Timer that has been cancelled accepts no
        // more tasks.
        mTimer = Timer()
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's background thread, so each tick is posted to the
                // UI thread. All changes to the counter, the flag and the TextView then happen on
                // that one thread.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // The first tick, one second after the send, turns 60 into 59. The
                        // sixtieth tick reaches 0 and takes the reset branch below.
                        mCountdownSeconds -= 1
                        mTvCode.text = if (mCountdownSeconds == 0) {
                            // At zero the timer stops, the counter returns to 60 for the next
                            // send, and mCounting clears, so the next tap sends again. The label
                            // goes back to the plain regain text.
                            mTimer.cancel()
                            mCountdownSeconds = 60
                            mCounting = false
                            getString(R.string.verification_code_textview_regain)
                        } else {
                            // %02d pads single digits, so 5 is shown as "05" after the regain
                            // text, followed by a double-prime sign.
                            getString(R.string.verification_code_textview_regain) + " " + String.format("%02d", mCountdownSeconds) + "\u2033"
                        }
                    }
                })
            }
        }
        // The first tick comes after 1000 ms, then one every 1000 ms at a fixed rate, so late runs
        // catch up rather than stretching the countdown.
        mTimer.scheduleAtFixedRate(timerTask, 1000, 1000)
    }
}
