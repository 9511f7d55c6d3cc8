/*
 * Loads the bank list through BankPresenter once the view is built and shows it in a RecyclerView.
 * The presenter is attached at construction and detached in onDestroy. Each successful reply
 * replaces the adapter, so the list shows only the latest data.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.model.entity.BankEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.presenter.BankPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.ChooseBankAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_choose_bank.*

/**
 * Lists the banks; ChooseBankAdapter returns the tapped one as the "bank" extra.
 */
class ChooseBankActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity, requestCode: Int) {
            // Started for a result; the caller's request code comes back with the pick.
            activity.startActivityForResult(Intent(activity, ChooseBankActivity::class.java), requestCode)
        }
    }

    private val mBankPresenter by lazy { BankPresenter() }

    init {
        mBankPresenter.attachView(object : HomeContract.BankListView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ChooseBankActivity, msg)
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<BankEntity>>) {
                // A reply with no data hands ChooseBankAdapter a null list.
                mLvDisplay.adapter = ChooseBankAdapter(context, result.data?.list)
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<BankEntity>>) {
                ToastUtil.showToast(this@ChooseBankActivity, result.msg)
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_choose_bank

    override fun initView() {
        // The RecyclerView is set up before the load starts, since onSuccess only swaps the
        // adapter.
        RecyclerViewUtil.initRecyclerView(mLvDisplay)
        mBankPresenter.loadBanks()
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mBankPresenter.detachView()
    }
}
