/*
 * Adds a financial payment entry by collecting a mobile number, a verification code and a name,
 * and returns RESULT_OK to the caller once the add succeeds. The initializer attaches two
 * presenters to anonymous views. One sends a verification code and, on success, starts a
 * once-a-second countdown that relabels the get-code text. The other submits the form and then
 * finishes the activity. The counting and countdown fields are shared between onCodeClick and the
 * timer task, and onDestroy detaches both presenters and cancels the timer.
 */
package com.norretix.seato.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.AddFinancialPaymentEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.presenter.user.AddFinancialPaymentPresenter
import com.norretix.seato.mvp.presenter.user.FinancialPaymentSendVerificationCodePresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_add_financial_payment.*
import java.util.Timer
import java.util.TimerTask

class AddFinancialPaymentActivity : BaseActivity() {
    companion object {
        /**
         * The caller gets RESULT_OK under requestCode only after a payment has been added, because
         * that is the only place setResult is called.
         */
        fun startForResult(activity: AppCompatActivity, requestCode: Int) {
            val intent =
                Intent(activity, AddFinancialPaymentActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Filled with the trimmed mobile text each time onAddClick or onCodeClick runs; it is never
     * reused from an earlier read.
     */
    private var mobileNumber: String? = null
    /**
     * Assigned in initView and replaced on each new countdown, so scheduleCountdown and onDestroy
     * depend on initView having run first.
     */
    private lateinit var mTimer: Timer

    // Seconds left before another verification code may be requested
    private var countdown = 60
    // True from a successful send until its countdown ends, the first second before the first tick
    // included
    private var counting = false

    private val mFinancialPaymentSendVerificationCodePresenter: FinancialPaymentSendVerificationCodePresenter by lazy {
        FinancialPaymentSendVerificationCodePresenter()
    }
    private val mAddFinancialPaymentPresenter: AddFinancialPaymentPresenter by lazy {
        AddFinancialPaymentPresenter()
    }

    /**
     * Both views are attached in the instance initializer; their callbacks touch loadingDialog and
     * resources only when a request reports back.
     */
    init {
        mFinancialPaymentSendVerificationCodePresenter.attachView(object : UserContract.FinancialPaymentCodeView {
            override fun showLoading() {
                this@AddFinancialPaymentActivity.loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@AddFinancialPaymentActivity, getString(R.string.send_success))
                // The countdown starts only on server success, so after an error or failure the
                // next tap can request a code again.
                scheduleCountdown()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@AddFinancialPaymentActivity, msg)
            }

            override fun hideLoading() {
                this@AddFinancialPaymentActivity.loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@AddFinancialPaymentActivity, result.msg)
            }

        })
        mAddFinancialPaymentPresenter.attachView(object : UserContract.AddFinancialPaymentView {
            override fun showLoading() {
                this@AddFinancialPaymentActivity.loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<AddFinancialPaymentEntity>) {
                ToastUtil.showToast(this@AddFinancialPaymentActivity, getString(R.string.add_success))
                // RESULT_OK goes back to the caller that used startForResult.
                this@AddFinancialPaymentActivity.setResult(Activity.RESULT_OK)
                this@AddFinancialPaymentActivity.finish()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@AddFinancialPaymentActivity, msg)
            }

            override fun hideLoading() {
                this@AddFinancialPaymentActivity.loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<AddFinancialPaymentEntity>) {
                ToastUtil.showToast(this@AddFinancialPaymentActivity, result.msg)
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_financial_payment
    }

    override fun initView() {
        mTvCode.text = "${getString(R.string.verification_code_get_code)}"
        mTimer = Timer()
    }

    fun onAddClick(v: View) {
        mobileNumber = mEtMobile.text.toString().trim()
        val code = mEtVerificationCode.text.toString().trim()
        val name = mEtName.text.toString().trim()
        // The checks run in the order mobile, code, name, and the first blank field chooses the
        // toast; with both mobile and name blank, only the mobile prompt shows.
        val message = when {
            mobileNumber.isNullOrBlank()  -> {
                getString(R.string.please_input_monile)
            }
            code.isNullOrBlank() -> {
                getString(R.string.please_input_verification_coode)
            }
            name.isNullOrBlank() -> {
                getString(R.string.please_input_name)
            }
            else -> {
                // The non-null assertion holds because the first branch already rejected a null or
                // blank number; the return skips the toast below, which is meant only for
                // validation messages.
                mAddFinancialPaymentPresenter.addPayment(mobileNumber!!,code,name)
                return
            }
        }
        ToastUtil.showToast(this, message)
    }

    fun onBackClick(v: View) {
        finish()
    }

    private fun scheduleCountdown() {
        // Each successful send starts a fresh Timer, and mTimer keeps only the latest one; the one
        // it held, running or not, is cancelled first.
        mTimer.cancel()
        counting = true
        mTimer = Timer()
        // The first tick fires 1000 ms after scheduling and then every 1000 ms; each tick posts
        // its work to the UI thread, which changes the views.
        mTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    // Starting from 60, the first tick shows 59 and the 59th shows 01, because
                    // %02d pads single digits. The 60th tick reaches 0, cancels the timer, resets
                    // the count to 60, clears counting and restores the plain label.
                    countdown--
                    if (countdown == 0) {
                        // This reads the field when the tick runs, so it cancels whichever Timer
                        // is current at that moment.
                        mTimer.cancel()
                        countdown = 60
                        counting = false
                        mTvCode.text = "${getString(R.string.verification_code_textview_regain)}"
                    } else {
                        mTvCode.text =
                            "${getString(R.string.verification_code_textview_regain)} ${String.format(
                                    "%02d", countdown
                                )}\u2033"

                    }
                }
            }

        }, 1000, 1000)
    }

    fun onCodeClick(v: View) {
        mobileNumber = mEtMobile.text.toString().trim()
        // A blank number shows the prompt and sends nothing, whether or not a countdown is
        // running.
        if (mobileNumber.isNullOrBlank()) {
            ToastUtil.showToast(this, getString(R.string.please_input_monile))
            return
        }
        // A new code is requested only when no countdown is running, so taps during a countdown do
        // nothing.
        if (!counting) {
            mFinancialPaymentSendVerificationCodePresenter.sendCode(mobileNumber!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mFinancialPaymentSendVerificationCodePresenter.detachView()
        mAddFinancialPaymentPresenter.detachView()
        // Cancelling drops pending ticks, so no further runOnUiThread updates are queued for views
        // after destruction.
        mTimer.cancel()
    }

}
