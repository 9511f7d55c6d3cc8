/*
 * Shows a paged list of container-truck orders for one order type, fetched through a presenter
 * whose view callbacks are attached when the fragment is constructed. initData sets up the list
 * and asks for page 1. Pull-to-refresh and refresh() reset paging, and scrolling to the bottom
 * asks for the next page unless a request is still running. Results land in the shared orders list
 * that the adapter reads, and a failed request steps the page counter back so that page can be
 * asked for again.
 */
package com.norretix.seato.ui.fragment.containertruck

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.ContainerTruckContract.OrderListView
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.containertruck.OrderEntity
import com.norretix.seato.mvp.presenter.containertruck.GetOrdersPresenter
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckMyOrderAdapter
import com.norretix.seato.ui.fragment.base.BaseFragment
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_my_container_truck_order.*

class ContainerTruckMyOrderFragment : BaseFragment() {

    // Set in showLoading and cleared in hideLoading; the scroll listener checks it so a second
    // next-page request is not sent while one is running.
    private var loading = false
    // Read from the arguments that newInstance sets; loadOrders unwraps it with !!.
    private val mType: String? by lazy { arguments?.getString("type", "") }
    private var page: Int = 1
    // Total page count reported by the server; next-page loading stops once page reaches it.
    private var pageCount: Int = 1
    // The adapter holds this same list, so it is changed in place rather than replaced.
    private val orders: MutableList<OrderEntity> = mutableListOf()

    private val mAdapter: ContainerTruckMyOrderAdapter by lazy {
        ContainerTruckMyOrderAdapter(appContext, orders)
    }

    private val mGetOrdersPresenter: GetOrdersPresenter by lazy {
        GetOrdersPresenter()
    }

    // Attached at construction, so the presenter already has its view before any request is made.
    init {
        mGetOrdersPresenter.attachView(object : OrderListView {
            override fun showLoading() {
                loading = true
                // Only first-page loads show the dialog, and only when the refresh spinner is not
                // already running; later pages show no indicator.
                if (page == 1) {
                    // The refresh indicator already shows progress while pulling to refresh
                    if (!mLayoutRefresh.isRefreshing) {
                        loadingDialog.show()
                    }
                }
            }

            override fun hideLoading() {
                if (mLayoutRefresh?.isRefreshing == true) {
                    mLayoutRefresh.isRefreshing = false
                } else {
                    loadingDialog.dismiss()
                }
                loading = false
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(appContext, msg)
                // Steps back past a failed page. For example, if page 3 fails, page returns to 2
                // and the next scroll to the bottom asks for page 3 again.
                if (page > 1) {
                    page--
                }
                if (mTvMore == null) return
                if (page == 1 && orders.isEmpty()) {
                    mTvMore.visibility = View.GONE
                } else {
                    mTvMore.visibility = View.VISIBLE
                    mTvMore.text =
                        getString(if (page == pageCount) R.string.no_more else R.string.get_more)
                }
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<OrderEntity>>) {
                if (mLvDisplay == null) return
                result.data?.let {
                    pageCount = it.pageCount
                    // Page 1 replaces the list and sets the adapter again; later pages append and
                    // notify the adapter.
                    if (page == 1) {
                        orders.clear()
                        orders.addAll(it.list)
                        mLvDisplay.adapter = mAdapter
                    } else {
                        orders.addAll(it.list)
                        mAdapter.notifyDataSetChanged()
                    }

                    // An empty first page hides the footer. Otherwise it reads no_more on the last
                    // page, for example page 3 of 3, and get_more before that.
                    if (page == 1 && orders.isEmpty()) {
                        mTvMore.visibility = View.GONE
                    } else {
                        mTvMore.visibility = View.VISIBLE
                        mTvMore.text =
                            getString(if (page == pageCount) R.string.no_more else R.string.get_more)
                    }
                }
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<OrderEntity>>) {
                showError(result.msg, 0)
            }
        })
    }

    private fun loadOrders(loadFirst: Boolean) {
        if (mLayoutRefresh == null) {
            return
        }
        // Starting the spinner here makes showLoading skip the dialog. The initial load passes
        // false, so it shows the dialog instead.
        if (loadFirst) {
            page = 1
            pageCount = 1
            mLayoutRefresh.isRefreshing = true
        }
        // Requests 10 orders per page, with an empty second argument.
        mGetOrdersPresenter.getOrderList(mType!!, "", page, 10)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_container_truck_order
    }

    override fun initListener() {
        mLayoutRefresh.setOnRefreshListener { this.loadOrders(true) }

        // Loads the next page once the scroll view reaches its bottom
        mLayoutScroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, _, scrollY, _, _ ->
            val child = view!!.getChildAt(0)
            // Fires only at the exact bottom offset, which is the child height minus the viewport
            // height. For example, a 2000 px child in an 800 px view triggers at scrollY 1200.
            if (scrollY == child.measuredHeight - view.measuredHeight && page < pageCount && !loading) {
                page++
                mGetOrdersPresenter.getOrderList(mType!!, "", page, 10)
            }
        })
    }

    override fun initData() {
        RecyclerViewUtil.initRecyclerView(
            mLvDisplay, LinearLayoutManager.VERTICAL,
            RecyclerViewUtil.DividerItemDecoration(object :
                RecyclerViewUtil.DividerItemDecoration.RectProvider {
                override fun getItemRect(pos: Int): Rect {
                    val space = resources.getDimensionPixelOffset(R.dimen.large)
                    // Every item gets side and bottom spacing, and only the first item also gets
                    // top spacing, so neighbouring items are separated by one gap.
                    return Rect(space, if (pos == 0) space else 0, space, space)
                }
            })
        )
        loadOrders(false)
    }

    fun refresh() {
        loadOrders(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the attachView call in init.
        mGetOrdersPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(type: String): ContainerTruckMyOrderFragment {
            val fragment = ContainerTruckMyOrderFragment()
            val bundle = Bundle()
            // Stored under the key that mType reads.
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
