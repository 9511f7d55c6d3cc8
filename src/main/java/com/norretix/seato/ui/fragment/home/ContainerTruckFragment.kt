/*
 * Shows a paged list of container-truck preferential offers and starts ContainerTruckActivity with
 * whatever the user picks as packing area, yard, shipping space or delivery address. A
 * GetPreferentialsPresenter attached in init loads pages of ten. Pull-to-refresh restarts at page
 * 1, and reaching the bottom of the scroll view asks for the next page. The presenter's callbacks
 * set loading, pageCount and the preferentials list that the adapter reads. EventBus events show
 * or hide a call-car banner with a wave animation, and tapping the banner opens that order's
 * detail.
 */
package com.norretix.seato.ui.fragment.home

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.event.CallCarWindowEvent
import com.norretix.seato.mvp.contract.ContainerTruckContract.PreferentialListView
import com.norretix.seato.mvp.model.entity.AddressEntity
import com.norretix.seato.mvp.model.entity.AreaEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.containertruck.PreferentialEntity
import com.norretix.seato.mvp.model.entity.containertruck.ShippingSpaceEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardEntity
import com.norretix.seato.mvp.presenter.containertruck.GetPreferentialsPresenter
import com.norretix.seato.ui.activity.AddressMangementActivity
import com.norretix.seato.ui.activity.ChooseAreaActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckChoosePortActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckChooseShippingSpaceActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckOrderDetailActivity
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckPreferentialAdapter
import com.norretix.seato.ui.fragment.base.BaseFragment
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.DensityUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_container_truck.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContainerTruckFragment : BaseFragment() {

    /**
     * Set from the area picker's result and cleared again by resetSelection once
     * ContainerTruckActivity has been started.
     */
    private var province : AreaEntity?= null
    private var city : AreaEntity?= null
    private var district : AreaEntity?= null
    private var street : AreaEntity?= null
    private var yard : YardEntity?= null
    /**
     * Order id of the shown call-car banner; a hide event sets it to "", which the isNullOrBlank
     * check in the banner's click listener treats as no order.
     */
    private var callCarId : String? = null

    /**
     * True between showLoading and hideLoading, so the scroll listener cannot request another page
     * while one is in flight.
     */
    private var loading = false
    private var keyword = ""
    /**
     * pageNo is the 1-based page last requested and pageCount comes from the last response; with
     * both at 1, 1 < 1 is false, so no scroll load happens before the first page arrives.
     */
    private var pageNo = 1
    private var pageCount = 1
    private val preferentials = mutableListOf<PreferentialEntity>()
    /**
     * The adapter holds this same list instance, so changes to preferentials appear after
     * notifyDataSetChanged or after the adapter is reassigned.
     */
    private val mAdapter by lazy { ContainerTruckPreferentialAdapter(appContext, preferentials) }

    companion object {
        fun newInstance(): ContainerTruckFragment {
            return ContainerTruckFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_container_truck
    }

    override fun initListener() {
        mLayoutRefresh.setOnRefreshListener { loadPage(true) }
        mLayoutScroll.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY == mLayoutScroll.getChildAt(0).measuredHeight - v!!.measuredHeight) {
                if (pageNo < pageCount && !loading) {
                    // The counter is raised before the request, and showError lowers it again on
                    // failure, so a later scroll retries the same page.
                    pageNo++
                    mGetPreferentialsPresenter.loadPreferentialList(pageNo, 10)
                }
            }
        }

        mLayoutPackingAddress.setOnClickListener {
            // Request codes 0 to 3 used by these listeners select the matching branch in
            // onActivityResult.
            ChooseAreaActivity.startForResult(hostActivity, this, 0, true, 2)
        }
        mLayoutTowingAddress.setOnClickListener {
            ContainerTruckChoosePortActivity.startForResult(hostActivity, this, 1)
        }
        mLayoutBind.setOnClickListener {
            ContainerTruckChooseShippingSpaceActivity.startForResult(hostActivity, this, 2)
        }
        mTvChooseAddress.setOnClickListener {
            AddressMangementActivity.startForResultFromFragment(hostActivity, this, true, 3)
        }
        mLayoutCallCar.setOnClickListener {
            // Covers null before any event and the "" left by a hide event.
            if (callCarId.isNullOrBlank()) return@setOnClickListener
            ContainerTruckOrderDetailActivity.start(hostActivity, callCarId!!)
        }
    }

    override fun initData() {
        // 注册
        EventBus.getDefault().register(this)

        // 初始化动画
        initWaveView()

        // Each item gets the large dimension on its left, right and bottom, and only the first
        // item also gets it on top, so adjacent items are one space apart rather than two.
        RecyclerViewUtil.initRecyclerView(mLvDisplay, RecyclerView.VERTICAL, RecyclerViewUtil.DividerItemDecoration(object: RecyclerViewUtil.DividerItemDecoration.RectProvider{
            override fun getItemRect(position: Int): Rect {
                val space = resources.getDimensionPixelOffset(R.dimen.large)
                return Rect(space, if (position == 0) space else 0, space, space)
            }
        }))
        // The first load runs without the refresh spinner, so showLoading shows loadingDialog
        // because pageNo is 1.
        loadPage(false)

    }

    /**
     * 分页加载
     */
    private fun loadPage(refresh: Boolean) {
        // The synthetic view is null when the layout no longer exists, so nothing is loaded then.
        if (null == mLayoutRefresh) return
        if (refresh) {
            pageNo = 1
            // Resetting pageCount keeps scroll loads off until the new first page reports the real
            // count.
            pageCount = 1
            mLayoutRefresh.isRefreshing = true
        }
        mGetPreferentialsPresenter.loadPreferentialList(pageNo, 10)
    }

    /**
     * Declared before the init block, so the lazy delegate exists when init first reads it during
     * construction.
     */
    private val mGetPreferentialsPresenter by lazy { GetPreferentialsPresenter() }

    /**
     * The view is attached once, when the fragment is constructed. Its callbacks touch layout
     * views only while the layout exists.
     */
    init {
        mGetPreferentialsPresenter.attachView(object: PreferentialListView{
            override fun showLoading() {
                loading = true
                if (pageNo == 1) {
                    // The dialog appears only for a first page that is not pull-to-refresh,
                    // because refresh has its own spinner; later pages show neither.
                    if (!mLayoutRefresh.isRefreshing) loadingDialog.show()
                }
            }
            override fun onSuccess(result: HttpResultEntity<ListEntity<PreferentialEntity>>) {
                if (null == mLvDisplay) return
                val data = result.data
                if (null != data) {
                    pageCount = data.pageCount
                    // Page 1 replaces the list and sets the adapter again, while later pages
                    // append and notify.
                    if (pageNo == 1) {
                        preferentials.clear()
                        preferentials.addAll(data.list)
                        mLvDisplay.adapter = mAdapter
                    } else {
                        preferentials.addAll(data.list)
                        mAdapter.notifyDataSetChanged()
                    }
                    // The offers section is hidden whenever the list is empty after this response.
                    mLayoutPreferental.visibility = if (preferentials.isEmpty()) View.GONE else View.VISIBLE
                }
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<PreferentialEntity>>) {
                // Failures go through showError, so the toast and the page-counter rollback also
                // happen here.
                showError(result.msg, 0)
            }

            override fun hideLoading() {
                // Mirrors showLoading: it stops the refresh spinner if that is running, and
                // otherwise dismisses the dialog.
                if (mLayoutRefresh?.isRefreshing == true) {
                    mLayoutRefresh.isRefreshing = false
                } else {
                    loadingDialog.dismiss()
                }
                loading = false
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(appContext, msg)
                // The rollback never goes below 1, so a failed first page leaves pageNo at 1.
                if (pageNo > 1) pageNo--
            }

        })
    }

    private fun initWaveView() {
        // The core radius and the maximum width both come from 20dp, converted to pixels for this
        // device.
        mVWaveView.setCoreRadius(DensityUtil.dp2px(appContext, 20.0f))
        mVWaveView.setMaxWidth(DensityUtil.dp2px(appContext, 20.0f))
        mVWaveView.setColor(ContextCompat.getColor(appContext, R.color.blue))
        mVWaveView.setCoreColor(ContextCompat.getColor(appContext, R.color.blue))
        mVWaveView.setDiffuseWidth(1)
        mVWaveView.setDiffuseSpeed(1)
        mVWaveView.setCount(3)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data leave the current selection unchanged.
        if (Activity.RESULT_OK != resultCode || null == data) return
        when(requestCode) {
            // 装箱地址
            0 -> {
                // The casts to non-null types fail if province, city or dist is absent; only
                // street may be null.
                province = data.getSerializableExtra("province") as AreaEntity
                city = data.getSerializableExtra("city") as AreaEntity
                district = data.getSerializableExtra("dist") as AreaEntity
                street = data.getSerializableExtra("street") as AreaEntity?
                ContainerTruckActivity.start(hostActivity, province, city, district, street)
            }
            // 堆场
            1 -> {
                yard = data.getSerializableExtra("yard") as YardEntity
                ContainerTruckActivity.start(hostActivity, yard)
            }
            // 舱位
            2 -> {
                // Only the id, port names and sailing date and week are passed on, not the whole
                // entity.
                val shippingSpace = data.getSerializableExtra("shippingspace") as ShippingSpaceEntity
                ContainerTruckActivity.start(hostActivity, shippingSpace.id, shippingSpace.startPortName, shippingSpace.endPortName, shippingSpace.sailDate, shippingSpace.sailWeek)

            }
            // 收货地址
            3 -> {
                val deliveryAddress = data.getSerializableExtra("selected") as AddressEntity
                ContainerTruckActivity.start(hostActivity, deliveryAddress)
            }
            else -> return
        }
        // Runs only for request codes 0 to 3, after ContainerTruckActivity has been started with
        // the picked values.
        resetSelection()
    }

    /**
     * 重置条件选择
     */
    private fun resetSelection() {
        province = null
        city = null
        district = null
        street = null
        yard = null
        keyword = ""
    }

    /**
     * MAIN thread mode lets this handler change views even when the event is posted from another
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallCarWindow(event: CallCarWindowEvent) {
        if (event.isShow) {
            callCarId = event.orderId
            mLayoutCallCar.visibility = View.VISIBLE
            mVWaveView.start()
        } else if (callCarId == event.orderId) {
            callCarId = ""
            mLayoutCallCar.visibility = View.GONE
            mVWaveView.stop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter stays attached for the fragment's whole life and is detached only here,
        // while the EventBus registration made in initData ends with the view.
        mGetPreferentialsPresenter.detachView()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 注销
        EventBus.getDefault().unregister(this)
    }
}
