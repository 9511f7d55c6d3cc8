/*
 * Handles a login request carried by a scanned code. The content string from the launching intent
 * is sent to the scan-login presenter once the view is set up, and sent again to the confirm
 * presenter when the user presses confirm. Both presenters have their views attached at
 * construction and detached in onDestroy. Only a successful confirmation closes the screen; every
 * failure or error just shows a toast.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract.ScanLoginView
import com.norretix.seato.mvp.contract.UserContract.ScanLoginConfirmView
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.presenter.user.ScanLoginConfirmPresenter
import com.norretix.seato.mvp.presenter.user.ScanLoginPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.util.ToastUtil

class ScanLoginActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_scan_login
    }

    companion object {
        fun start(activity: AppCompatActivity, content: String){
            activity.startActivity(Intent(activity, ScanLoginActivity::class.java)
                    .putExtra("content", content))
        }
    }

    /**
     * Read lazily from the intent on first use, in initView or onConfirmClick, so the intent is
     * already set by the time it is read.
     */
    private val mContent by lazy { intent.getStringExtra("content") }
    private val mScanLoginPresenter by lazy { ScanLoginPresenter() }
    private val mScanLoginConfirmPresenter by lazy { ScanLoginConfirmPresenter() }

    /**
     * Runs during construction, which forces both lazy presenters to be created then. The
     * anonymous views hold a reference to this activity, which is why both are detached in
     * onDestroy.
     */
    init {
        mScanLoginPresenter.attachView(object : ScanLoginView {
            override fun showLoading() {}
            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ScanLoginActivity, msg)
            }
            override fun hideLoading() {}
            // A successful first request changes nothing on screen; the user still has to press
            // confirm, which goes through the second presenter.
            override fun onSuccess(result: HttpResultEntity<String>) {}
            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ScanLoginActivity, result.msg)
            }
        })
        mScanLoginConfirmPresenter.attachView(object : ScanLoginConfirmView {
            // The loading dialog is shown only for the confirm request; the first request runs
            // without it.
            override fun showLoading() { loadingDialog.show() }
            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ScanLoginActivity, msg)
            }
            override fun hideLoading() { loadingDialog.dismiss() }
            // This is the only path that closes the screen. After a failure or error the screen
            // stays open, so confirm can be pressed again.
            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ScanLoginActivity, getString(R.string.confirm_success))
                finish()
            }
            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ScanLoginActivity, result.msg)
            }
        })
    }

    override fun initView() {
        mScanLoginPresenter.scanLogin(mContent)
    }

    fun onBackClick(v: View){
        finish()
    }

    fun onConfirmClick(v: View) {
        mScanLoginConfirmPresenter.confirmLogin(mContent)
    }

    override fun onDestroy() {
        super.onDestroy()
        mScanLoginPresenter.detachView()
        mScanLoginConfirmPresenter.detachView()
    }
}
