/*
 * Changes the payment password. onChangeClick reads the current and new password fields, trims
 * them, stops with a toast if either is blank, and otherwise passes both to the presenter. The
 * presenter is attached in init to an anonymous view that shows a loading dialog during the
 * request, shows the server's message in a toast on error or failure, and closes the screen only
 * on success. The presenter is detached in onDestroy.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.presenter.user.ChangePayPasswordPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_change_pay_password.*

class ChangePayPasswordActivity: BaseActivity() {

    companion object {

        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, ChangePayPasswordActivity::class.java))
        }
    }

    private val mChangePayPasswordPresenter by lazy {
        ChangePayPasswordPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_pay_password
    }

    override fun initView() {
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onChangeClick(v: View) {
        val password = mEtPassword.text.toString().trim()
        val newPassword = mEtNewPassword.text.toString().trim()

        // The check runs after trimming, so a field that holds only spaces counts as blank and
        // stops the request.
        if (password.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.set_pay_password_edittext_password))
            return
        }
        if (newPassword.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.set_pay_password_edittext_new_password))
            return
        }
        mChangePayPasswordPresenter.changePassword(password, newPassword)
    }

    override fun onDestroy() {
        super.onDestroy()
        mChangePayPasswordPresenter.detachView()
    }

    // Runs at construction. The callbacks use loadingDialog and the views only once a request has
    // started from onChangeClick.
    init {
        mChangePayPasswordPresenter.attachView(object: UserContract.ChangePayPasswordView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ChangePayPasswordActivity, getString(R.string.update_success))
                // Only success closes the screen; on error or failure it stays open with the typed
                // values still in place.
                finish()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@ChangePayPasswordActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ChangePayPasswordActivity, result.msg)
            }
        })
    }
}
