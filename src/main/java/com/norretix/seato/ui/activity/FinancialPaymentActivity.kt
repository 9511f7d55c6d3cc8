/*
 * Shows a list of payment entries in one of two modes, chosen by the "isChoose" extra: a pick mode
 * that returns one entry to the caller, and a manage mode that adds and deletes entries. The two
 * presenters are attached in the constructor and report back through anonymous view objects. Every
 * load, whether at start, on pull-to-refresh, after an add or after a delete, calls
 * loadFinancialPayments(1, 1000). Whether the swipe spinner is refreshing decides which loading
 * indicator the callbacks use.
 */
package com.norretix.seato.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.FinancialPaymentEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.presenter.user.DeleteFinancialPaymentPresenter
import com.norretix.seato.mvp.presenter.user.GetFinancialPaymentPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.FinancialPaymentAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_financial_payment.*

class FinancialPaymentActivity : BaseActivity() {
    // Lazy, so the intent is read on first use rather than while the activity is being
    // constructed.
    private val isChoose by lazy { intent.getBooleanExtra("isChoose", false) }
    private var editing = false
    // The adapter holds this same list instance, so loads clear and refill it in place instead of
    // replacing it.
    private var payments = mutableListOf<FinancialPaymentEntity>()
    private val mAdapter by lazy {
        FinancialPaymentAdapter(context, isChoose, payments)
    }
    private val mGetFinancialPaymentPresenter by lazy { GetFinancialPaymentPresenter() }
    private val mDeleteFinancialPaymentPresenter by lazy { DeleteFinancialPaymentPresenter() }

    companion object Navigator {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, FinancialPaymentActivity::class.java))
        }

        /**
         * Sets "isChoose" to true; the caller reads the picked entry from the "financialPayment"
         * extra of the result.
         */
        fun startForChoose(activity: AppCompatActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, FinancialPaymentActivity::class.java).putExtra("isChoose", true), requestCode)
        }
    }

    // Runs at construction, before any view exists; the callbacks touch views only when a
    // presenter calls them later.
    init {
        mGetFinancialPaymentPresenter.attachView(object : UserContract.FinancialPaymentListView {
            override fun showLoading() {
                // When a pull-to-refresh or a programmatic refresh is already showing the swipe
                // spinner, the dialog is skipped so only one indicator shows.
                if (!mLayoutRefresh.isRefreshing) {
                    loadingDialog.show()
                }
            }

            override fun hideLoading() {
                // Mirrors showLoading: it stops whichever indicator showLoading left visible.
                if (mLayoutRefresh.isRefreshing) {
                    mLayoutRefresh.isRefreshing = false
                } else {
                    loadingDialog.dismiss()
                }
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@FinancialPaymentActivity, msg)
            }

            override fun onFailure(data: HttpResultEntity<ListEntity<FinancialPaymentEntity>>) {
                ToastUtil.showToast(this@FinancialPaymentActivity, data.msg)
            }

            override fun onSuccess(data: HttpResultEntity<ListEntity<FinancialPaymentEntity>>) {
                // A success with null data leaves the current list and edit state unchanged.
                data.data?.let {
                    payments.clear()
                    payments.addAll(it.list)
                    mLvDisplay.adapter = mAdapter
                    mLayoutAdd.visibility = View.VISIBLE
                    // In manage mode a fresh list always ends edit mode, so stale multi-select
                    // state is not kept over the new rows.
                    if (!isChoose) {
                        editing = false
                        mTvOperation.text = getString(R.string.edit_edit)
                        mAdapter.multiSelect = false
                        mLayoutBottom.visibility = View.GONE
                    }
                }
            }
        })

        mDeleteFinancialPaymentPresenter.attachView(object : UserContract.DeleteFinancialPaymentView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@FinancialPaymentActivity, msg)
            }

            override fun onFailure(data: HttpResultEntity<String>) {
                ToastUtil.showToast(this@FinancialPaymentActivity, data.msg)
            }

            override fun onSuccess(data: HttpResultEntity<String>) {
                ToastUtil.showToast(context, getString(R.string.delete_success))
                // The selected ids were just deleted, so the selection is cleared before the list
                // reloads.
                mAdapter.selectedItems.clear()
                // Setting refreshing first makes the reload use the swipe spinner instead of the
                // dialog, and hideLoading then turns it off.
                mLayoutRefresh.isRefreshing = true
                mGetFinancialPaymentPresenter.loadFinancialPayments(1, 1000)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_financial_payment
    }

    // The first load starts while refreshing is false, so the loading dialog is shown instead of
    // the swipe spinner.
    override fun initView() {
        mLayoutRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mGetFinancialPaymentPresenter.loadFinancialPayments(1, 1000)
            }

        })
        RecyclerViewUtil.initRecyclerView(mLvDisplay)
        mTvTitle.text = if (isChoose) getString(R.string.choose_pay_for_another) else getString(R.string.pay_for_another)
        mTvOperation.text = if (isChoose) getString(R.string.confirm) else getString(R.string.edit_edit)

        mGetFinancialPaymentPresenter.loadFinancialPayments(1, 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 is used when opening the add screen
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Routes the reload through the swipe spinner, as after a delete.
            mLayoutRefresh.isRefreshing = true
            mGetFinancialPaymentPresenter.loadFinancialPayments(1, 1000)
        }
    }

    fun onAddClick(v: View) {
        AddFinancialPaymentActivity.startForResult(activity, 0)
    }

    fun onBackClick(v: View) {
        finish()
    }

    // Leaves edit mode without deleting anything; the adapter's selectedItems are not cleared
    // here.
    fun onCancelClick(v: View) {
        mLayoutAdd.visibility = View.VISIBLE
        editing = false
        mTvOperation.text = getString(R.string.edit_edit)
        mLayoutBottom.visibility = View.GONE
        mAdapter.multiSelect = editing
    }

    fun onDeleteClick(v: View) {
        if (mAdapter.selectedItems.isEmpty()) {
            // With no selection and an empty list there is nothing to delete, so the screen just
            // drops out of edit mode.
            if (payments.isEmpty()) {
                mLayoutAdd.visibility = View.VISIBLE
                editing = false
                mTvOperation.text = getString(R.string.edit_edit)
                mLayoutBottom.visibility = View.GONE
                mAdapter.multiSelect = editing
            } else {
                ToastUtil.showToast(context, getString(R.string.please_selected_delete_item))
            }
        } else {
            // Selected ids are joined with "_"
            val stringBuffer = StringBuffer()
            // The selectedItems keys are sent as the ids. For example, keys 3 and 7 build "3_7_",
            // and the trailing separator is then removed to give "3_7".
            for (key in mAdapter.selectedItems.keys) {
                stringBuffer.append(key).append("_")
            }
            if (stringBuffer.isNotEmpty()) {
                stringBuffer.deleteCharAt(stringBuffer.length - 1)
            }
            mDeleteFinancialPaymentPresenter.deleteFinancialPayment(stringBuffer.toString())
        }
    }

    // Detaches both views that were attached in init.
    override fun onDestroy() {
        super.onDestroy()
        mGetFinancialPaymentPresenter.detachView()
        mDeleteFinancialPaymentPresenter.detachView()
    }

    fun onOperationClick(v: View) {
        if (isChoose) {
            if (payments.isNotEmpty()) {
                // Returns the row at the adapter's selectedPosition; the presenter callbacks are
                // not involved.
                val payment = payments[mAdapter.selectedPosition]
                setResult(Activity.RESULT_OK, Intent().putExtra("financialPayment", payment))
            }
            finish()
        } else {
            // In manage mode this button toggles edit mode: editing hides the add entry and shows
            // the bottom bar, and finishing does the reverse.
            editing = !editing
            if (editing) {
                mTvOperation.text = getString(R.string.edit_finish)
                mLayoutAdd.visibility = View.GONE
                mLayoutBottom.visibility = View.VISIBLE
            } else {
                mTvOperation.text = getString(R.string.edit_edit)
                mLayoutAdd.visibility = View.VISIBLE
                mLayoutBottom.visibility = View.GONE
            }
            mAdapter.multiSelect = editing
        }
    }
}
