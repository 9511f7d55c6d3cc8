/*
 * Shows one type's shipping orders as a list that loads 10 at a time. Opening the fragment or
 * pulling to refresh fetches the first page, and scrolling to the bottom fetches the next. The
 * presenter reports back through the inner OrdersView, which shares page, pageCount, loading and
 * the orders list with the fragment. A first-page result replaces the list, later pages are
 * appended, and a failed next-page request rolls page back.
 */
package com.norretix.seato.ui.fragment.shippingspace

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingOrderListView
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.shippingspace.OrderEntity
import com.norretix.seato.mvp.presenter.shipping.OrderListPresenter
import com.norretix.seato.ui.adapter.shippingspace.ShippingSpaceMyOrderAdapter
import com.norretix.seato.ui.fragment.base.BaseFragment
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_my_shipping_space_order.*

/**
 * 运力订单
 */
class ShippingSpaceMyOrderFragment : BaseFragment() {

    companion object {

        /**
         * The type goes in the arguments bundle, which mType reads lazily. The fragment must be
         * built with arguments, or mType!! throws when loading.
         */
        fun newInstance(type: String): ShippingSpaceMyOrderFragment {
            val fragment = ShippingSpaceMyOrderFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_shipping_space_order
    }

    private val mType by lazy { arguments?.getString("type", "") }

    // The adapter holds this same list, so clearing and adding to it in place is how new pages
    // reach the screen.
    private var orders: MutableList<OrderEntity> = ArrayList()
    private val mAdapter by lazy { ShippingSpaceMyOrderAdapter(appContext, mType, orders) }
    private val mGetOrdersPresenter by lazy { OrderListPresenter() }

    override fun initListener() {
        mLayoutRefresh.setOnRefreshListener { loadOrders(true) }
        mLayoutScroll.setOnScrollChangeListener { v: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            val child = v!!.getChildAt(0)
            // Load the next page once the scroll view reaches its bottom
            if (scrollY == child.measuredHeight - v.measuredHeight && page < pageCount && !loading) {
                // The page is raised before the request, for example from 2 to 3 when pageCount is
                // 3. showError lowers it again if the request fails.
                page++
                mGetOrdersPresenter.loadOrderList(mType!!, "", page, 10)
            }
        }
    }

    override fun initData() {
        RecyclerViewUtil.initRecyclerView(mLvDisplay, RecyclerView.VERTICAL, RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.RectProvider {
            override fun getItemRect(position: Int): Rect {
                val spaceSize = resources.getDimensionPixelOffset(R.dimen.large)
                // Each item gets the large spacing on its left, right and bottom, and only the
                // first item gets it on top, so the gap between items is not doubled.
                return Rect(spaceSize, if (position == 0) spaceSize else 0, spaceSize, spaceSize)
            }
        }))
        loadOrders(false)
    }

    private var loading = false
    private var page = 1
    private var pageCount = 1
    private fun loadOrders(refresh: Boolean) {
        // The synthetic view is null after the view is destroyed, so refresh() does nothing then.
        if (mLayoutRefresh == null) return
        if (refresh) {
            page = 1
            pageCount = 1
            mLayoutRefresh.isRefreshing = true
        }
        mGetOrdersPresenter.loadOrderList(mType!!, "", page, 10)
    }

    fun refresh() {
        loadOrders(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        mGetOrdersPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class OrdersView : ShippingOrderListView {

        override fun showLoading() {
            loading = true
            // A first-page load shows the dialog only when the refresh spinner is not already
            // showing, so only one indicator appears.
            if (page == 1) {
                if (!mLayoutRefresh.isRefreshing) {
                    loadingDialog.show()
                }
            }
        }

        override fun onSuccess(result: HttpResultEntity<ListEntity<OrderEntity>>) {
            if (mLvDisplay == null) return
            result.data?.let {
                pageCount = it.pageCount
                if (page == 1) {
                    orders.clear()
                    orders.addAll(it.list)
                    // Setting the adapter on the first page also redraws the whole replaced list.
                    mLvDisplay.adapter = mAdapter
                } else {
                    orders.addAll(it.list)
                    mAdapter.notifyDataSetChanged()
                }
                // The footer is hidden when the first page is empty. Otherwise it says "no more"
                // once the last page is loaded, for example page 3 of 3.
                if (page == 1 && orders.isEmpty()) {
                    mTvMore.visibility = View.GONE
                } else {
                    mTvMore.visibility = View.VISIBLE
                    mTvMore.text = getString(if (page == pageCount) R.string.no_more else R.string.get_more)
                }
            }
        }

        override fun showError(msg: String, code: Int) {
            ToastUtil.showToast(appContext, msg)
            if (page > 1) {
                // This undoes the increment made when scrolling, so the same page is requested
                // again next time.
                page--
            }
            if (mTvMore == null) return
            if (page == 1 && orders.isEmpty()) {
                mTvMore.visibility = View.GONE
            } else {
                mTvMore.visibility = View.VISIBLE
                mTvMore.text = getString(if (page == pageCount) R.string.no_more else R.string.get_more)
            }
        }

        override fun hideLoading() {
            // This hides whichever indicator showLoading used, then allows the next scroll load.
            if (mLayoutRefresh?.isRefreshing == true) {
                mLayoutRefresh.isRefreshing = false
            } else {
                loadingDialog.dismiss()
            }
            loading = false
        }

        override fun onFailure(result: HttpResultEntity<ListEntity<OrderEntity>>) {
            showError(result.msg, 0)
        }

    }

    init {
        // The view is attached at construction, so callbacks work before initData sends the first
        // request.
        mGetOrdersPresenter.attachView(OrdersView())
    }
}
