/*
 * Shows and edits the name on one funding account, picked by the "id" extra. The initializer binds
 * two presenters to anonymous views. initView asks the detail presenter to load the record, and
 * its success fills the mobile text and the editable name. Tapping change checks the trimmed name
 * and sends it through the update presenter. That presenter's success returns RESULT_OK to the
 * caller and closes the screen. Both views share the base class's loading dialog, and both
 * presenters are detached in onDestroy.
 */
package com.norretix.seato.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.FinancialPaymentDetailEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.presenter.user.GetFinancialPaymentDetailPresenter
import com.norretix.seato.mvp.presenter.user.UpdateFinancialPaymentPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_financial_payment_detail.*

/**
 * 资金账号详情界面
 */
class FinancialPaymentDetailActivity : BaseActivity() {
    // Read lazily on first use from the Intent built by start, and null if the screen was opened
    // without an "id" extra.
    private val mId by lazy { intent.getStringExtra("id") }
    private val mGetFinancialPaymentDetailPresenter by lazy { GetFinancialPaymentDetailPresenter() }
    private val mUpdateFinancialPaymentPresenter by lazy { UpdateFinancialPaymentPresenter() }

    companion object {
        /**
         * Opens the screen for a result, so the caller learns of a successful rename through
         * requestCode and RESULT_OK.
         */
        fun start(activity: AppCompatActivity, requestCode: Int, id: String) {
            val intent = Intent(activity, FinancialPaymentDetailActivity::class.java)
                    .putExtra("id", id)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_financial_payment_detail

    init {
        // Attaching in the initializer binds the views at construction, but their callbacks only
        // touch loadingDialog and the layout's views when a response arrives later.
        mGetFinancialPaymentDetailPresenter.attachView(object : UserContract.FinancialPaymentDetailView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@FinancialPaymentDetailActivity, msg)
            }

            override fun onSuccess(result: HttpResultEntity<FinancialPaymentDetailEntity>) {
                val item = result.data
                // A successful response with no data leaves both fields as the layout defines
                // them.
                if (item != null) {
                    mTvMobile.text = item.mobile
                    mEtName.setText(item.name)
                }
            }

            override fun onFailure(result: HttpResultEntity<FinancialPaymentDetailEntity>) {
                ToastUtil.showToast(this@FinancialPaymentDetailActivity, result.msg)
            }
        })

        mUpdateFinancialPaymentPresenter.attachView(object : UserContract.UpdateFinancialPaymentView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@FinancialPaymentDetailActivity, msg)
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@FinancialPaymentDetailActivity, getString(R.string.update_success))
                // Tells the caller a rename happened; backing out through onBackClick sets no
                // result.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@FinancialPaymentDetailActivity, result.msg)
            }
        })
    }

    override fun initView() {
        // Starts the load, and the fields are filled later, when onSuccess runs.
        mGetFinancialPaymentDetailPresenter.getFinancialPaymentDetail(mId)
    }

    fun onBackClick(v: View) {
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onChangeClick(v: View) {
        // Whitespace-only input such as "   " trims to empty and is rejected without a request.
        val name = mEtName.text.toString().trim()
        if (name.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.please_input_name))
            return
        }
        // Uses the same id that loaded the record, so the rename targets the account shown.
        mUpdateFinancialPaymentPresenter.editName(mId, name)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each presenter attached in the initializer is detached here.
        mGetFinancialPaymentDetailPresenter.detachView()
        mUpdateFinancialPaymentPresenter.detachView()
    }
}
