/*
 * Shows the user's container-truck orders page by page so one can be picked for an invoice. A
 * presenter attached at construction fetches ten orders per page. Its callbacks move a loading
 * dialog or the swipe-refresh spinner, fill the shared orders list and set the "more" label.
 * currentPage, totalPages and loading are shared by those callbacks and the scroll listener.
 * Scrolling to the bottom asks for the next page, and a failure rolls the page back.
 * Pull-to-refresh and a successful OpenInvoiceActivity result both reload from page 1.
 */
package com.norretix.seato.ui.fragment.containertruck

import android.app.Activity
import android.content.Intent
import android.support.v4.widget.NestedScrollView
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.containertruck.OrderEntity
import com.norretix.seato.mvp.presenter.containertruck.GetOrdersPresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.OrderListView
import com.norretix.seato.ui.activity.InvoiceManagementActivity
import com.norretix.seato.ui.activity.OpenInvoiceActivity
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckMyInvoiceAdapter
import com.norretix.seato.ui.fragment.base.BaseFragment
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_my_container_truck_invoice.*

class ContainerTruckMyInvoiceFragment : BaseFragment() {

    // The adapter gets this same list, which is only changed in place, so clearing or appending
    // here is what the adapter shows.
    private val orders: MutableList<OrderEntity> = mutableListOf()

    // True from showLoading until hideLoading, so the scroll listener cannot start a second
    // request while one is running.
    private var loading = false

    private var currentPage = 1

    // Replaced by pageCount from each response; refresh resets it to 1 until the first page comes
    // back.
    private var totalPages = 1

    private val mAdapter: ContainerTruckMyInvoiceAdapter by lazy {
        ContainerTruckMyInvoiceAdapter(appContext, orders)
    }

    private val mGetOrdersPresenter: GetOrdersPresenter by lazy {
        GetOrdersPresenter()
    }

    // The view is attached at construction, before any layout exists; its callbacks touch
    // synthetic views only while the fragment's view is alive.
    init {
        mGetOrdersPresenter.attachView(object : OrderListView {

            override fun showLoading() {
                loading = true
                // Only the first page gets the dialog, and only when the pull-to-refresh spinner
                // is not already showing; later pages show no indicator.
                if (currentPage == 1 && !mLayoutRefresh.isRefreshing) {
                    loadingDialog.show()
                }
            }

            override fun hideLoading() {
                // The null-safe call covers callbacks that arrive after the view is gone; in that
                // case only the dialog is dismissed.
                if (mLayoutRefresh?.isRefreshing == true) {
                    mLayoutRefresh.isRefreshing = false
                } else {
                    loadingDialog.dismiss()
                }
                loading = false
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<OrderEntity>>) {
                // If the view was destroyed, the response is dropped and no state changes.
                if (mLvDisplay == null) return
                result.data?.let {
                    totalPages = it.pageCount

                    // Page 1 replaces the list and resets the adapter; later pages append. For
                    // example, with pageCount 3, page 2's ten orders follow page 1's ten.
                    if (currentPage == 1) {
                        orders.clear()
                        orders.addAll(it.list)
                        mLvDisplay.adapter = mAdapter
                    } else {
                        orders.addAll(
                            it.list
                        )
                        mAdapter.notifyDataSetChanged()
                    }

                    // The label hides only when the first page is empty; otherwise it reads
                    // no_more on the last page. For example, page 2 of 3 reads get_more.
                    if (currentPage == 1 && orders.isEmpty()) {
                        mTvMore.visibility = View.GONE
                    } else {
                        mTvMore.visibility = View.VISIBLE
                        mTvMore.text = getString(if (currentPage == totalPages) R.string.no_more else R.string.get_more)
                    }
                }
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<OrderEntity>>) {
                // Failures reuse showError with code 0, so they roll back the page the same way.
                showError(result.msg, 0)
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(appContext, msg)
                // This undoes the scroll listener's increment, so the next scroll asks for the
                // same page again. A failed page 3 sets currentPage back to 2, and page 1 never
                // drops below 1.
                if (currentPage > 1) {
                    --currentPage
                }
                // The toast and the rollback happen even when the view is already gone.
                if (mTvMore == null) return

                if (currentPage == 1 && orders.isEmpty()) {
                    mTvMore.visibility = View.GONE
                } else {
                    mTvMore.visibility = View.VISIBLE
                    mTvMore.text = getString(if (currentPage == totalPages) R.string.no_more else R.string.get_more)
                }
            }
        })
    }

    private fun loadOrders(refresh: Boolean) {
        if (mLayoutRefresh == null) {
            return
        }
        // Every reload clears the selection and sets the host's shown amount to "0". The host must
        // be an InvoiceManagementActivity, or the cast throws.
        mAdapter.selectedOrder = null
        mAdapter.notifyDataSetChanged()
        (appContext as InvoiceManagementActivity).showMoney("0")

        if (refresh) {
            // Without refresh, the current page is fetched as it is, which is page 1 on the first
            // load from initData.
            currentPage = 1
            totalPages = 1
            mLayoutRefresh.isRefreshing = true
        }

        mGetOrdersPresenter.getOrderList("3", "0", currentPage, 10)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_container_truck_invoice
    }

    override fun initListener() {
        mLayoutRefresh.setOnRefreshListener {
            loadOrders(true)
        }

        mLayoutScroll.setOnScrollChangeListener { v: NestedScrollView?, _, scrollY, _, _ ->
            val child = v!!.getChildAt(0)
            // The bottom is reached when scrollY equals content height minus viewport height. For
            // example, 2000 − 800 gives 1200.
            if (scrollY == child.measuredHeight - v.measuredHeight) {
                if (currentPage < totalPages && !loading) {
                    // The page is raised before the request; showError lowers it again if the
                    // request fails.
                    ++currentPage
                    mGetOrdersPresenter.getOrderList("3", "0", currentPage, 10)
                }
            }
        }
    }

    override fun initData() {
        RecyclerViewUtil.initRecyclerView(mLvDisplay)
        loadOrders(false)
    }

    // Called from outside the fragment; with nothing selected it shows a toast and launches
    // nothing.
    fun openInvoice() {
        val selectedOrder = mAdapter.selectedOrder
        if (selectedOrder == null) {
            ToastUtil.showToast(appContext, getString(R.string.please_selected_order_for_open_invoice))
            return
        }
        // Launched through this fragment with request code 0, so the result comes back to
        // onActivityResult below.
        OpenInvoiceActivity.start(hostActivity, this, 2, selectedOrder.orderId, selectedOrder.receiptPrice, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed result for request 0 reloads, which clears the old selection and
        // refetches page 1.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            loadOrders(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the base class has dismissed the dialog and handed the
        // fragment to the watcher.
        mGetOrdersPresenter.detachView()
    }

    companion object Factory {
        fun newInstance(): ContainerTruckMyInvoiceFragment {
            return ContainerTruckMyInvoiceFragment()
        }
    }
}
