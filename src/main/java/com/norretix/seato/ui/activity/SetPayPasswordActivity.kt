/*
 * Lets the user set a payment password. onSetClick trims the entered text, rejects a blank value
 * with a toast, and otherwise passes it to the presenter. The presenter's view is attached at
 * construction and detached in onDestroy. A successful save reports RESULT_OK and closes the
 * screen, while failures and errors only show a toast.
 */
package com.norretix.seato.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract.SetPayPasswordView
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.presenter.user.SetPayPasswordPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_set_pay_password.*

class SetPayPasswordActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, SetPayPasswordActivity::class.java))
        }
        /**
         * Use this variant when the caller needs to know whether the password was set. Only
         * success sets RESULT_OK, so backing out leaves the default canceled result.
         */
        fun startForResult(activity: AppCompatActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, SetPayPasswordActivity::class.java), requestCode)
        }
    }

    private val mSetPayPasswordPresenter by lazy { SetPayPasswordPresenter() }

    // Attaching in the init block creates the lazy presenter during construction; the loading
    // dialog is shown and dismissed around the request.
    init {
        mSetPayPasswordPresenter.attachView(object : SetPayPasswordView {
            override fun showLoading() { loadingDialog.show() }
            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@SetPayPasswordActivity, msg)
            }
            override fun hideLoading() { loadingDialog.dismiss() }
            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@SetPayPasswordActivity, getString(R.string.set_success))
                // This is set before finish so the result reaches a caller that used
                // startForResult; after a plain start it has no effect.
                setResult(Activity.RESULT_OK)
                finish()
            }
            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@SetPayPasswordActivity, result.msg)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_set_pay_password
    }

    override fun initView() {

    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mSetPayPasswordPresenter.detachView()
    }

    fun onSetClick(v: View) {
        // Surrounding spaces are not sent: "  1234 " becomes "1234".
        val password = mEtPassword.text.toString().trim()
        // An empty or all-space entry stops here, so no request is made.
        if (password.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.set_pay_password_edittext_password))
            return
        }
        mSetPayPasswordPresenter.createPayPassword(password)
    }

}
