/*
 * Shows a paged list of shipping orders inside a pull-to-refresh, scrollable layout and lets the
 * user pick one order to open an invoice for. Requests go through a presenter whose view callbacks
 * are attached once, at construction. Those callbacks update the shared paging state (currentPage,
 * totalPage, isLoading) and the order list that the adapter also reads. A refresh restarts at page
 * one and saves the old counts so a failed request can put them back. Reaching the bottom of the
 * scroll view requests the next page.
 */
package com.norretix.seato.ui.fragment.shippingspace

import android.app.Activity
import android.content.Intent
import android.support.v4.widget.NestedScrollView
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.ShippingSpaceContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.shippingspace.OrderEntity
import com.norretix.seato.mvp.presenter.shipping.OrderListPresenter
import com.norretix.seato.ui.activity.InvoiceManagementActivity
import com.norretix.seato.ui.activity.OpenInvoiceActivity
import com.norretix.seato.ui.adapter.shippingspace.ShippingSpaceMyInvoiceAdapter
import com.norretix.seato.ui.fragment.base.BaseFragment
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_my_shipping_space_invoice.*

class ShippingSpaceMyInvoiceFragment : BaseFragment() {

    // Set in showLoading and cleared in hideLoading; while true, the scroll listener requests no
    // further page.
    private var isLoading = false
    private var currentPage = 1
    private var totalPage = 1
    // The adapter is built on this same list, so clearing or adding here changes what it shows
    // once it is notified.
    private val orderList = mutableListOf<OrderEntity>()

    // The pages shown when a refresh starts, put back if the refresh fails
    private var pagesBeforeRefresh: Pair<Int, Int>? = null

    private val mAdapter: ShippingSpaceMyInvoiceAdapter by lazy {
        ShippingSpaceMyInvoiceAdapter(appContext, orderList)
    }

    private val mGetOrdersPresenter: OrderListPresenter by lazy {
        OrderListPresenter()
    }

    // Callbacks touch the layout's views only while the view exists.
    init {
        mGetOrdersPresenter.attachView(object : ShippingSpaceContract.ShippingOrderListView {
            override fun showLoading() {
                isLoading = true
                // The dialog is shown only for page one, and not while the pull-to-refresh spinner
                // already marks the load.
                if (currentPage == 1 && !mLayoutRefresh.isRefreshing) {
                    loadingDialog.show()
                }
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<OrderEntity>>) {
                // Cleared before the view check, so a late response after the view is gone still
                // drops the saved counts.
                pagesBeforeRefresh = null
                if (mLvDisplay == null) return
                result.data?.run {
                    //更新总页数
                    totalPage = pageCount
                    // Page one replaces the list and sets the adapter again; later pages append
                    // and notify. For example, page 2 of 3 shows the get-more text, and page 3 of
                    // 3 shows no-more.
                    if (currentPage == 1) {
                        orderList.clear()
                        orderList.addAll(list)
                        mLvDisplay.adapter = mAdapter
                    } else {
                        orderList.addAll(list)
                        mAdapter.notifyDataSetChanged()
                    }
                    if (currentPage == 1 && orderList.isEmpty()) {
                        mTvMore.visibility = View.GONE
                    } else {
                        mTvMore.visibility = View.VISIBLE
                        mTvMore.text = getString(if (currentPage == totalPage) R.string.no_more else R.string.get_more)
                    }
                }
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(appContext, msg)
                // Undoes the increment the scroll listener made before this failed request, so the
                // same page can be asked for again.
                if (currentPage > 1) {
                    currentPage--
                }
                // A failed refresh leaves the old pages on screen, so their counts come back too.
                pagesBeforeRefresh?.let { currentPage = it.first; totalPage = it.second }
                pagesBeforeRefresh = null
                if (mTvMore == null) return
                if (currentPage == 1 && orderList.isEmpty()) {
                    mTvMore.visibility = View.GONE
                } else {
                    mTvMore.visibility = View.VISIBLE
                    mTvMore.text = getString(if (currentPage == totalPage) R.string.no_more else R.string.get_more)
                }
            }

            override fun hideLoading() {
                // Ends whichever indicator showLoading chose: the refresh spinner if it is
                // running, otherwise the dialog.
                if (mLayoutRefresh?.isRefreshing == true) {
                    mLayoutRefresh.isRefreshing = false
                } else {
                    loadingDialog.dismiss()
                }
                isLoading = false
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<OrderEntity>>) {
                // Reuses the error path with code 0, which showError does not read.
                showError(result.msg, 0)
            }
        })
    }

    companion object {
        fun newInstance(): ShippingSpaceMyInvoiceFragment {
            return ShippingSpaceMyInvoiceFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_my_shipping_space_invoice

    override fun initListener() {
        mLayoutRefresh.setOnRefreshListener { loadData(true) }
        mLayoutScroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            val view = v!!.getChildAt(0)
            // The bottom is reached when scrollY equals the child's height minus the viewport
            // height. The page number is raised before the request, and showError lowers it again
            // on failure.
            if (scrollY == view.measuredHeight - v.measuredHeight && currentPage < totalPage && !isLoading) {
                currentPage++
                mGetOrdersPresenter.loadOrderList("3", "0", currentPage, 10)
            }
        })
    }

    override fun initData() {
        RecyclerViewUtil.initRecyclerView(mLvDisplay)
        loadData(false)
    }

    private fun loadData(isRefresh: Boolean) {
        if (mLayoutRefresh == null) return
        // Drops any selection and sets the host's amount to "0" before reloading; the cast needs
        // appContext to be an InvoiceManagementActivity.
        mAdapter.selectedOrder = null
        mAdapter.notifyDataSetChanged()
        (appContext as InvoiceManagementActivity).showMoney("0")
        if (isRefresh) {
            // Saved before the reset so that showError can restore these counts if the refresh
            // fails.
            pagesBeforeRefresh = currentPage to totalPage
            currentPage = 1
            totalPage = 1
            mLayoutRefresh.isRefreshing = true
        }
        mGetOrdersPresenter.loadOrderList("3", "0", currentPage, 10)
    }

    fun openInvoice() {
        // With no order chosen, a toast is shown and no invoice screen opens.
        if (mAdapter.selectedOrder == null) {
            ToastUtil.showToast(appContext, getString(R.string.please_selected_order_for_open_invoice))
            return
        }
        mAdapter.selectedOrder?.let {
            OpenInvoiceActivity.start(hostActivity, this, 1, it.orderId, it.receiptPrice, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 0 reloads the list, starting again from page one.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            loadData(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter's view on destroy.
        mGetOrdersPresenter.detachView()
    }
}
