/*
 * Shows a discount home screen for the chosen ports: a banner pager and two paged lists, one of
 * more discounts and one of past discounts. A full reload chains three requests: the banner view's
 * hideLoading starts the more-discount request, that view's hideLoading starts the past-discount
 * request while fullLoad is set, and the past view's hideLoading ends the refresh indicator or
 * dismisses the loading dialog. Every request sends portIds, which refreshPortInfo rebuilds from
 * AppManager's port selection. Each list keeps its own page and page count, reset by refresh loads
 * and advanced by its "view more" footer. Banner auto-scroll is stopped and restarted as the
 * fragment is hidden, stopped or resumed.
 */
package com.norretix.seato.ui.fragment.home

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norretix.seatodriver.mvp.presenter.location.LogPresenter
import com.norretix.seato.R
import com.norretix.seato.event.LocationUpdateEvent
import com.norretix.seato.manager.AppManager
import com.norretix.seato.mvp.contract.LocationContract
import com.norretix.seato.mvp.contract.ShippingSpaceContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DiscountEntity
import com.norretix.seato.mvp.presenter.shipping.DiscountListPresenter
import com.norretix.seato.mvp.presenter.shipping.DiscountPresenter
import com.norretix.seato.mvp.presenter.shipping.PastDiscountPresenter
import com.norretix.seato.mvp.presenter.user.AddFollowPresenter
import com.norretix.seato.ui.activity.ChoosePortActivity
import com.norretix.seato.ui.adapter.shippingspace.ShippingSpaceMoreDiscountAdapter
import com.norretix.seato.ui.adapter.shippingspace.ShippingSpaceOldDiscountAdapter
import com.norretix.seato.ui.adapter.shippingspace.ShippingSpacePageAdapter
import com.norretix.seato.ui.fragment.base.BaseFragment
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_shipping_space.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Presenter views are attached at construction and detached in onDestroy; a reload starts from
 * initData, pull-to-refresh, a port-change event or scrollToTopAndReload.
 */
class ShippingSpaceFragment : BaseFragment() {
    companion object {
        fun newInstance(): ShippingSpaceFragment {
            return ShippingSpaceFragment()
        }
    }

    // when set, each finished section load starts loading the next section
    private var fullLoad = false
    /**
     * True from the more-discount presenter's showLoading to its hideLoading; the "view more"
     * click checks it so a second page request is not sent while one is running.
     */
    private var loadingMoreDiscount = false
    private var loadingOldDiscount = false

    /**
     * 1-based index of the last page requested for each list; the click handlers increment it
     * before the request and showError rolls it back, while the count comes from the server's
     * pageCount and decides the footer text.
     */
    private var morePage = 1
    private var morePageCount = 1
    private var oldPage = 1
    private var oldPageCount = 1
    /**
     * Port ids joined by "_", the nearby port's id when nothing is selected, or empty when neither
     * exists.
     */
    private var portIds = ""
    private var banners: List<DiscountEntity> = ArrayList()
    /**
     * These lists are handed to the adapters by reference, so the success callbacks mutate them in
     * place and then notify or reattach the adapter.
     */
    private var moreDiscounts: MutableList<DiscountEntity> = ArrayList()
    private var oldDiscounts: MutableList<DiscountEntity> = ArrayList()
    /**
     * Created lazily on the first page-1 success, when it is set on the RecyclerView.
     */
    private val moreDiscountAdapter by lazy {
        ShippingSpaceMoreDiscountAdapter(appContext, this, loadingDialog, moreDiscounts)
    }
    private val oldDiscountAdapter by lazy {
        ShippingSpaceOldDiscountAdapter(appContext, this, loadingDialog, oldDiscounts)
    }
    private val bannersPresenter by lazy { DiscountPresenter() }
    private val moreDiscountsPresenter by lazy { DiscountListPresenter() }
    private val oldDiscountsPresenter by lazy { PastDiscountPresenter() }
    /**
     * Exposed as public properties; followPresenter gets no view attached here and is only
     * detached in onDestroy.
     */
    val followPresenter by lazy { AddFollowPresenter() }
    val logPresenter by lazy { LogPresenter() }

    /**
     * The callbacks below use the synthetic layout views, so they expect responses to arrive while
     * the fragment's view exists.
     */
    init {
        bannersPresenter.attachView(object : ShippingSpaceContract.ShippingDiscountsView {
            override fun showLoading() {
                // Auto-scroll pauses while the banner adapter is about to be replaced; hideLoading
                // restarts it when there is more than one banner.
                mVpDisplay.stopAutoScroll()
                // During pull-to-refresh the swipe indicator already shows progress, so the dialog
                // is only shown for the other reloads.
                if (!mLayoutRefresh.isRefreshing)
                    loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<List<DiscountEntity>>) {
                // Null data counts as no banners, which hides the whole top section.
                banners = result.data ?: ArrayList()
                mLayoutTop.visibility = if (banners.isEmpty()) View.GONE else View.VISIBLE
                setupBannerPager()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(appContext, msg)
            }

            override fun hideLoading() {
                if (mVpDisplay != null && banners.size > 1) {
                    mVpDisplay.setInterval(5000)
                    mVpDisplay.startAutoScroll(5000)
                }
                // Called from hideLoading rather than onSuccess, so the list load follows whenever
                // the presenter ends the banner request; morePage is 1 here after any refresh load
                // because loadBanners reset it.
                moreDiscountsPresenter.loadDiscountList(portIds, morePage, 3)
            }

            override fun onFailure(result: HttpResultEntity<List<DiscountEntity>>) {
                ToastUtil.showToast(appContext, result.msg)
            }
        })
        moreDiscountsPresenter.attachView(object : ShippingSpaceContract.DiscountPageView {
            override fun showLoading() {
                loadingMoreDiscount = true
            }

            // Page 1 replaces the list and reattaches the adapter; later pages append and notify.
            // With pageCount 4, page 2 leaves the footer at view_more, and page 4 switches it to
            // no_more with the up arrow.
            override fun onSuccess(result: HttpResultEntity<ListEntity<DiscountEntity>>) {
                result.data?.run {
                    morePageCount = pageCount
                    if (morePage == 1) {
                        moreDiscounts.clear()
                        moreDiscounts.addAll(list)
                        mLvMoreDiscountDisplay.adapter = moreDiscountAdapter
                    } else {
                        moreDiscounts.addAll(list)
                        moreDiscountAdapter.notifyDataSetChanged()
                    }
                    // The section is hidden only when the first page is empty; an empty later page
                    // keeps the items already shown.
                    if (morePage == 1 && moreDiscounts.isEmpty()) {
                        mLayoutMoreDiscountContainer.visibility = View.GONE
                    } else {
                        mLayoutMoreDiscountContainer.visibility = View.VISIBLE
                        if (morePage == morePageCount) {
                            mTvMoreDiscountMore.text = getString(R.string.no_more)
                            mIvMoreDiscountMore.setImageResource(R.drawable.ic_more_gray_up)
                        } else {
                            mTvMoreDiscountMore.text = getString(R.string.view_more)
                            mIvMoreDiscountMore.setImageResource(R.drawable.ic_more_gray_down)
                        }
                    }
                }
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(appContext, msg)
                // Undoes the click handler's increment so the failed page is requested again next
                // time. Clicking from page 2 sends page 3; on error the page goes back to 2, and
                // with a count of 4 the footer shows view_more again, replacing the get_more text.
                if (morePage > 1) {
                    morePage -= 1
                }
                if (morePage == 1 && moreDiscounts.isEmpty()) {
                    mLayoutMoreDiscountContainer.visibility = View.GONE
                } else {
                    mLayoutMoreDiscountContainer.visibility = View.VISIBLE
                    if (morePage == morePageCount) {
                        mTvMoreDiscountMore.text = getString(R.string.no_more)
                        mIvMoreDiscountMore.setImageResource(R.drawable.ic_more_gray_up)
                    } else {
                        mTvMoreDiscountMore.text = getString(R.string.view_more)
                        mIvMoreDiscountMore.setImageResource(R.drawable.ic_more_gray_down)
                    }
                }
            }

            override fun hideLoading() {
                // Cleared before the chain check, so a new "view more" click is accepted once this
                // request ends.
                loadingMoreDiscount = false
                // Only a full load (initial, pull-to-refresh, port change) goes on to the old
                // list; a "view more" click clears fullLoad so only this section reloads.
                if (fullLoad) {
                    oldDiscountsPresenter.loadPastDiscounts(portIds, oldPage, 3)
                }
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<DiscountEntity>>) {
                // Server-side failures go through the same toast, page rollback and footer update
                // as errors, with code 0.
                showError(result.msg, 0)
            }
        })
        oldDiscountsPresenter.attachView(object : ShippingSpaceContract.PastDiscountListView {
            override fun showLoading() {
                loadingOldDiscount = true
            }

            // Same page handling as the more-discount list: page 1 replaces and reattaches, later
            // pages append and notify.
            override fun onSuccess(result: HttpResultEntity<ListEntity<DiscountEntity>>) {
                result.data?.run {
                    oldPageCount = pageCount
                    if (oldPage == 1) {
                        oldDiscounts.clear()
                        oldDiscounts.addAll(list)
                        mLvOldDiscountDisplay.adapter = oldDiscountAdapter
                    } else {
                        oldDiscounts.addAll(list)
                        oldDiscountAdapter.notifyDataSetChanged()
                    }
                    if (oldPage == 1 && oldDiscounts.isEmpty()) {
                        mLayoutOldDiscountContainer.visibility = View.GONE
                    } else {
                        mLayoutOldDiscountContainer.visibility = View.VISIBLE
                        if (oldPage == oldPageCount) {
                            mTvOldDiscountMore.text = getString(R.string.no_more)
                            mIvOldDiscountMore.setImageResource(R.drawable.ic_more_gray_up)
                        } else {
                            mTvOldDiscountMore.text = getString(R.string.view_more)
                            mIvOldDiscountMore.setImageResource(R.drawable.ic_more_gray_down)
                        }
                    }
                }

            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(appContext, msg)
                // Rolls back the click's increment exactly as the more-discount list does.
                if (oldPage > 1) {
                    oldPage -= 1
                }
                if (oldPage == 1 && oldDiscounts.isEmpty()) {
                    mLayoutOldDiscountContainer.visibility = View.GONE
                } else {
                    mLayoutOldDiscountContainer.visibility = View.VISIBLE
                    if (oldPage == oldPageCount) {
                        mTvOldDiscountMore.text = getString(R.string.no_more)
                        mIvOldDiscountMore.setImageResource(R.drawable.ic_more_gray_up)
                    } else {
                        mTvOldDiscountMore.text = getString(R.string.view_more)
                        mIvOldDiscountMore.setImageResource(R.drawable.ic_more_gray_down)
                    }
                }
            }

            override fun hideLoading() {
                loadingOldDiscount = false
                // Only a full load showed the dialog or refresh indicator, so a "view more" load
                // ends without touching either; the indicator is cleared when active, otherwise
                // the dialog is dismissed.
                if (fullLoad) {
                    if (mLayoutRefresh.isRefreshing)
                        mLayoutRefresh.isRefreshing = false
                    else loadingDialog.dismiss()
                }
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<DiscountEntity>>) {
                showError(result.msg, 0)
            }
        })
        // Attached with callbacks that do nothing, so its responses are ignored.
        logPresenter.attachView(object : LocationContract.LogView {
            override fun showLoading() {
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
            }

            override fun showError(msg: String, errorCode: Int) {
            }

            override fun hideLoading() {
            }

            override fun onFailure(result: HttpResultEntity<String>) {
            }

        })
    }

    /**
     * A refresh resets all page state so the chained list loads request page 1 and replace their
     * contents; the first load skips the reset because the fields start at 1. Setting isRefreshing
     * before the request makes showLoading skip the dialog.
     */
    private fun loadBanners(isRefresh: Boolean) {
        if (isRefresh) {
            morePage = 1
            morePageCount = 1
            oldPage = 1
            oldPageCount = 1
            mLayoutRefresh.isRefreshing = true
        }
        bannersPresenter.loadDiscounts(portIds, 5)
    }

    /**
     * A new adapter is built on every load from the current banners, and the indicator count
     * follows the banner count.
     */
    private fun setupBannerPager() {
        mVpDisplay.adapter = ShippingSpacePageAdapter(appContext, this, loadingDialog, banners)
        mPivIndicator.setCount(banners.size)
        // With one banner, there is no auto-scroll and the pager stays on item 0. With 3 banners,
        // the start index is 3000 and the indicator shows 3000 % 3 = 0, the first banner.
        if (banners.size > 1) {
            // start far from the first page so the banner can be swiped both ways
            val index = banners.size * 1000
            mVpDisplay.setAutoScrollDurationFactor(5.0)
            mVpDisplay.offscreenPageLimit = 0
            mVpDisplay.setInterval(5000)
            mVpDisplay.startAutoScroll(5000)
            mVpDisplay.currentItem = index
            mPivIndicator.selection = index % banners.size
        }
        // the listener added by the previous setup is removed first
        mVpDisplay.clearOnPageChangeListeners()
        mVpDisplay.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            // Maps the large pager position back to a banner: position 3001 with 3 banners selects
            // indicator 1.
            override fun onPageSelected(position: Int) {
                mPivIndicator.selection = position % banners.size
            }

        })
    }

    /**
     * With selected ports 12 and 40, the buffer becomes "12_40_" and the trailing "_" is removed
     * to give "12_40"; the label shows the first port's name plus "..." when more than one is
     * chosen.
     */
    private fun refreshPortInfo() {
        val selectedPorts = AppManager.getInstance().selectedPorts
        mTvPort.text = if (selectedPorts.isEmpty()) AppManager.getInstance().nearByPort?.name else
            if (selectedPorts.size > 1) selectedPorts[0].name + "..." else selectedPorts[0].name
        portIds = if (selectedPorts.isEmpty()) AppManager.getInstance().nearByPort?.id ?: ""
        else StringBuffer().apply {
            selectedPorts.forEach {
                append(it.id)
                append("_")
            }
            if (length > 0) {
                deleteCharAt(length - 1)
            }
        }.toString()

    }

    private fun setupRefresh() {
        // Pull-to-refresh runs the full chain with pages reset.
        mLayoutRefresh.setOnRefreshListener {
            fullLoad = true
            loadBanners(true)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_shipping_space
    }

    override fun initListener() {
        mTvPort.setOnClickListener {
            // Request code 0 is what onActivityResult checks before posting the port-change event.
            ChoosePortActivity.startForResult(hostActivity, this, 0)
        }
        mLayoutMoreDiscountMore.setOnClickListener {
            // A click does nothing on the last page or while that list is loading. get_more is
            // shown as the in-progress label until onSuccess or showError resets the footer, and
            // clearing fullLoad stops the chain after this one list.
            if (morePage < morePageCount && !loadingMoreDiscount) {
                mTvMoreDiscountMore.text = getString(R.string.get_more)
                fullLoad = false
                morePage += 1
                moreDiscountsPresenter.loadDiscountList(portIds, morePage, 3)
            }
        }
        mLayoutOldDiscountMore.setOnClickListener {
            if (oldPage < oldPageCount && !loadingOldDiscount) {
                mTvOldDiscountMore.text = getString(R.string.get_more)
                fullLoad = false
                oldPage += 1
                oldDiscountsPresenter.loadPastDiscounts(portIds, oldPage, 3)
            }
        }
    }

    override fun initData() {
        // Registration pairs with the unregister in onDestroy; onPortChange receives
        // LocationUpdateEvent through it.
        EventBus.getDefault().register(this)
        setupRefresh()
        RecyclerViewUtil.initRecyclerView(mLvMoreDiscountDisplay,
                RecyclerView.VERTICAL, RecyclerViewUtil.DividerItemDecoration(
                object : RecyclerViewUtil.DividerItemDecoration.RectProvider {
                    override fun getItemRect(position: Int): Rect {
                        // Every item gets left, right and bottom offsets and only the first also
                        // gets a top offset, so gaps between items stay one offset wide.
                        val off = resources.getDimensionPixelOffset(R.dimen.large)
                        return Rect(off, if (position == 0) off else 0, off, off)
                    }

                }))
        RecyclerViewUtil.initRecyclerView(mLvOldDiscountDisplay,
                RecyclerView.VERTICAL, RecyclerViewUtil.DividerItemDecoration(
                object : RecyclerViewUtil.DividerItemDecoration.RectProvider {
                    override fun getItemRect(position: Int): Rect {
                        val off = resources.getDimensionPixelOffset(R.dimen.large)
                        return Rect(off, if (position == 0) off else 0, off, off)
                    }

                }))
        // Ports must be resolved before the first request because loadBanners sends portIds.
        refreshPortInfo()
        // The first load uses loadBanners(false): the page fields already start at 1, and the
        // loading dialog is shown instead of the refresh indicator.
        fullLoad = true
        loadBanners(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 matches the ChoosePortActivity.startForResult call in initListener. The posted
        // event reaches onPortChange here and any other subscriber.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(LocationUpdateEvent())
        }
    }

    /**
     * Detaching every presenter ends callback delivery into the views of this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        bannersPresenter.detachView()
        moreDiscountsPresenter.detachView()
        oldDiscountsPresenter.detachView()
        followPresenter.detachView()
        logPresenter.detachView()
    }

    /**
     * Hiding the fragment pauses banner auto-scroll and showing it resumes; a single banner never
     * scrolls, so it is left alone.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (mVpDisplay != null && banners.size > 1) {
            if (hidden) {
                mVpDisplay.stopAutoScroll()
            } else {
                mVpDisplay.setInterval(5000)
                mVpDisplay.startAutoScroll(5000)
            }
        }
    }

    /**
     * Delivered on the main thread because the handler changes views and starts requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPortChange(change: LocationUpdateEvent) {
        refreshPortInfo()
        // Scrolls to the top and reloads everything for the new ports, with pages reset to 1.
        mLayoutScroll.scrollTo(0, 0)
        fullLoad = true
        loadBanners(true)
    }

    override fun onResume() {
        super.onResume()
        // Restarts auto-scroll that onStop or a hidden state paused, only when there is something
        // to rotate.
        if (mVpDisplay != null && banners.size > 1) {
            mVpDisplay.setInterval(5000)
            mVpDisplay.startAutoScroll(5000)
        }
    }

    /**
     * Public entry point for an outside caller; it reloads like a port change but keeps the
     * current portIds.
     */
    fun scrollToTopAndReload() {
        mLayoutScroll.scrollTo(0, 0)
        fullLoad = true
        loadBanners(true)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with onResume, so the banner does not auto-scroll while the fragment is stopped.
        if (mVpDisplay != null && banners.size > 1) {
            mVpDisplay.stopAutoScroll()
        }
    }
}
