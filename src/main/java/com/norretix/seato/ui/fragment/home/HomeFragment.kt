/*
 * Home screen that shows a banner carousel, a paged list of circles filtered by the selected
 * ports, and a red-packet icon. initData builds the layout, turns the selected ports into portIds
 * and asks for banners. When the banner request ends, bannersView.hideLoading requests the first
 * circle page, so the two requests always run one after the other. Scrolling to the bottom fetches
 * further pages through pageNo and pageCount, guarded by the loading flag. Pull-to-refresh, a port
 * change coming back from ChoosePortActivity through EventBus, and refreshFromTop all reset paging
 * and run the same banner-then-circles chain again.
 */
package com.norretix.seato.ui.fragment.home

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.norretix.seato.R
import com.norretix.seato.event.LocationUpdateEvent
import com.norretix.seato.manager.AppManager
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.model.entity.BannerEntity
import com.norretix.seato.mvp.model.entity.CircleEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.NewYearRedPackageBean
import com.norretix.seato.mvp.presenter.common.GetBannersPresenter
import com.norretix.seato.mvp.presenter.common.GetCirclesPresenter
import com.norretix.seato.mvp.presenter.common.GetNewYearRedPackagePresenter
import com.norretix.seato.ui.activity.ChoosePortActivity
import com.norretix.seato.ui.activity.WebActivity
import com.norretix.seato.ui.adapter.HomeBannerPageAdapter
import com.norretix.seato.ui.adapter.HomeCircleAdapter
import com.norretix.seato.ui.dialog.NewYearRedPacketDialog
import com.norretix.seato.ui.fragment.base.BaseFragment
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.TimeUtils
import com.norretix.seato.util.DensityUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页
 */
class HomeFragment :BaseFragment(){

    companion object {

        /**
         * Takes no arguments; all view and data setup happens later in initData.
         */
        fun create(): HomeFragment = HomeFragment()
    }

    /**
     * Replaced as a whole on each banner response; a null response body becomes an empty list.
     */
    private var banners: List<BannerEntity> = ArrayList()

    /**
     * Page of circles last requested, starting at 1; raised before a load-more request and lowered
     * again in circlesView.showError if that request fails.
     */
    private var pageNo = 1

    /**
     * Total page count reported by the last successful circle response; reset to 1 on refresh.
     */
    private var pageCount = 1

    /**
     * The adapter holds this same list, so it is only cleared and appended, never reassigned.
     */
    private var circles: MutableList<CircleEntity> = ArrayList()

    private val mCircleAdapter by lazy{ HomeCircleAdapter(appContext, circles) }

    private val mGetBannersPresenter by lazy { GetBannersPresenter() }

    private val mGetCirclesPresenter by lazy { GetCirclesPresenter() }

    private val mGetNewYearRedPackagePresenter by lazy { GetNewYearRedPackagePresenter() }

    /**
     * Selected port ids joined with underscores, sent with both the banner and circle requests.
     */
    private var portIds = ""

    //是否正在加载园子列表
    private var loading = false

    //轮播图监听订阅
    private val bannersView = object :HomeContract.HomeBannerView{

        // Pauses the carousel during the load and shows the dialog only when the pull-to-refresh
        // spinner is not already visible.
        override fun showLoading() {
            mVpDisplay.stopAutoScroll()
            if(!mLayoutRefresh.isRefreshing){
                loadingDialog.show()
            }
        }

        override fun onSuccess(result: HttpResultEntity<List<BannerEntity>>) {
            banners = result.data?:ArrayList()
            //加载轮播图
            setupBannerPager()
        }

        override fun onFailure(result: HttpResultEntity<List<BannerEntity>>) {
            ToastUtil.showToast(appContext, result.msg)
        }

        override fun showError(msg: String, code: Int) {
            ToastUtil.showToast(appContext, msg)
        }

        // Runs after success or failure alike, so the circle request on the next step is always
        // made. Example: page 1 with page size 3 right after banners return.
        override fun hideLoading() {
            if(mVpDisplay != null && banners.size > 1){
                mVpDisplay.setInterval(5000)
                mVpDisplay.startAutoScroll(5000)
            }

            mGetCirclesPresenter.loadCircles(portIds, pageNo, 3)
        }
    }

    //园子列表监听订阅
    private val circlesView = object :HomeContract.CircleListView{

        override fun showLoading() {
            loading = true
        }

        override fun onSuccess(result: HttpResultEntity<ListEntity<CircleEntity>>) {
            // Returns early if the layout is no longer available when the response arrives.
            if(mLayoutRefresh == null) return
            result.data?.let {
                pageCount = it.pageCount
                // The first page replaces the list and sets the adapter again; later pages append
                // and only notify.
                if(pageNo == 1){
                    circles.clear()
                    circles.addAll(it.list)
                    mLvDisplay.adapter = mCircleAdapter
                }else{
                    circles.addAll(it.list)
                    mCircleAdapter.notifyDataSetChanged()
                }

                // The hint is hidden only when the first page is empty. Example: pageCount 3 shows
                // "get more" after pages 1 and 2 and "no more" after page 3.
                if(pageNo == 1 && circles.isEmpty()){
                    mTvMore.visibility = View.GONE
                }else {
                    mTvMore.visibility = View.VISIBLE

                    val moreId = if (pageNo == pageCount) R.string.no_more else R.string.get_more
                    mTvMore.text = getString(moreId)
                }
            }
        }

        override fun onFailure(result: HttpResultEntity<ListEntity<CircleEntity>>) {
            showError(result.msg, 0)
        }

        override fun showError(msg: String, code: Int) {
            ToastUtil.showToast(appContext, msg)

            // Undoes the increment made by load-more, so the next scroll to the bottom asks for
            // the same page again.
            if(pageNo > 1){
                pageNo--
            }

            if(pageNo == 1 && circles.isEmpty()){
                mTvMore.visibility = View.GONE
            }else {
                mTvMore.visibility = View.VISIBLE

                val moreId = if (pageNo == pageCount) R.string.no_more else R.string.get_more
                mTvMore.text = getString(moreId)
            }
        }

        // Ends whichever indicator showLoading chose, then clears the loading flag so load-more
        // can fire again.
        override fun hideLoading() {
            if(mLayoutRefresh == null) return
            if(mLayoutRefresh.isRefreshing){
                mLayoutRefresh.isRefreshing = false
            }else {
                loadingDialog.dismiss()
            }

            loading = false
        }
    }

    //新年活动监听订阅
    private val redPackageView = object :HomeContract.NewYearRedPackageView{
        override fun showLoading() {

        }

        override fun onSuccess(result: HttpResultEntity<NewYearRedPackageBean>) {
            result.data?.let { redPacket ->
                mIvNewYearRedPackage.visibility = View.VISIBLE
                // The icon appears whenever data is returned; the dialog opens only for this exact
                // status and isFrame pair.
                if(redPacket.status == 2 && redPacket.isFrame == 0){
                    NewYearRedPacketDialog(appContext).show()
                }
            }
        }

        override fun onFailure(result: HttpResultEntity<NewYearRedPackageBean>) {
        }

        override fun showError(msg: String, code: Int) {
        }

        override fun hideLoading() {

        }
    }

    /**
     * Views are attached in the constructor and detached in onDestroy. Requests are only started
     * from initData and later callbacks.
     */
    init {
        mGetBannersPresenter.attachView(bannersView)
        mGetCirclesPresenter.attachView(circlesView)
        mGetNewYearRedPackagePresenter.attachView(redPackageView)
    }

    /**
     * 加载园子列表
     */
    private fun loadCircles(refresh:Boolean){
        // A refresh starts paging again from page 1 and shows the spinner, so
        // bannersView.showLoading skips the dialog.
        if(refresh) {
            pageNo = 1
            pageCount = 1
            mLayoutRefresh.isRefreshing = true
        }
        // Entry point of the chain: loads 5 banners, and their hideLoading then loads the circles.
        mGetBannersPresenter.loadBanners(portIds, 5)
    }

    /**
     * 调整顶部布局尺寸
     */
    private fun adjustTopSizes(){
        //调整状态栏高度
        val layoutParams = mVTitle.layoutParams as LinearLayout.LayoutParams
        // Makes the title spacer exactly as tall as the status bar.
        layoutParams.height = TimeUtils.statusBarHeight
        mVTitle.layoutParams = layoutParams
        
        //调整轮播高度
        val bannerHeight = DensityUtil.getScreenWidth(appContext) * 400f / 750f
        val bannerLayoutParams = mLayoutBanner.layoutParams as LinearLayout.LayoutParams
        // Keeps a 750:400 ratio to the screen width. Example: a 1080 px wide screen gives 1080 ×
        // 400 / 750 = 576 px.
        bannerLayoutParams.height = bannerHeight.toInt()
        mLayoutBanner.layoutParams = bannerLayoutParams

        val topMargin = bannerLayoutParams.height

        //调整新年活动icon位置
        val iconLayoutParams = mIvNewYearRedPackage.layoutParams as RelativeLayout.LayoutParams

        // Puts the red-packet icon directly below the banner by using the banner height as its top
        // margin.
        iconLayoutParams.topMargin = topMargin
        mIvNewYearRedPackage.layoutParams = iconLayoutParams
    }

    /**
     * 下拉刷新
     */
    private fun initRefresh(){
        // Combined height of the status bar and the action bar, which cover the top of the page.
        val dimenSize = TimeUtils.statusBarHeight + resources.getDimensionPixelOffset(R.dimen.actionbar_height)

        // Moves the refresh spinner below those bars and lets it travel a further 40 dp when
        // pulled.
        mLayoutRefresh.setProgressViewOffset(true, dimenSize + mLayoutRefresh.progressViewStartOffset,
                dimenSize + mLayoutRefresh.progressViewStartOffset + DensityUtil.dp2px(appContext, 40f))

        mLayoutRefresh.setOnRefreshListener(object :android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                loadCircles(true)
            }
        })
    }

    /**
     * 设置轮播图
     */
    private fun setupBannerPager(){
        // A new adapter is set on every banner response, which also handles lists of zero or one
        // item.
        mVpDisplay.adapter = HomeBannerPageAdapter(appContext, banners)

        mPivIndicator.setCount(banners.size)

        // Auto-scroll and the large starting index apply only to two or more banners. Starting at
        // size × 1000 leaves room to swipe backwards. Example: 4 banners start at 4000, and the
        // indicator shows 4000 % 4 = 0.
        if(banners.size > 1) {
            //开启轮播
            val index = banners.size * 1000
            mVpDisplay.setAutoScrollDurationFactor(5.0)
            mVpDisplay.setOffscreenPageLimit(3)
            mVpDisplay.setInterval(5000)
            mVpDisplay.startAutoScroll(5000)
            mVpDisplay.currentItem = index

            mPivIndicator.setSelection(index % banners.size)
        }

        // 先移除上次设置时加的监听
        mVpDisplay.clearOnPageChangeListeners()
        // The pager position grows without end, so the indicator takes it modulo the banner count.
        mVpDisplay.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                mPivIndicator.setSelection(position % banners.size)
            }

        })
    }

    /**
     * 刷新选定港口信息
     */
    private fun refreshPortInfo(){
        val selectedPorts = AppManager.getInstance().selectedPorts
        // Shows the nearby port when none is selected, the single name for one selection, or the
        // first name plus "..." for more.
        mTvPort.text = if(selectedPorts.isEmpty()) AppManager.getInstance().nearByPort?.name else (if(selectedPorts.size > 1) "${selectedPorts[0].name}..." else selectedPorts[0].name)
        // Example: selected ids 3 and 7 build "3_7_", and the trailing underscore is then removed
        // to give "3_7".
        this.portIds = if(selectedPorts.isEmpty()) (AppManager.getInstance().nearByPort?.id?:"") else {
            val sb = StringBuffer()
            selectedPorts.forEach {
                sb.append(it.id)
                sb.append("_")
            }

            if(sb.isNotEmpty()) {
                sb.deleteCharAt(sb.length - 1)
            }

            sb.toString()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initListener() {
        // One listener handles three things: the title bar style, the title text, and load-more.
        mLayoutScroll.setOnScrollChangeListener(object :NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // Past 250 dp minus the height of the bars, the title bar turns white with dark
                // text and dark status bar icons; above it, the bar is transparent with white
                // text.
                if(scrollY > DensityUtil.dp2px(appContext, 250f) - TimeUtils.statusBarHeight - resources.getDimensionPixelOffset(R.dimen.actionbar_height)){
                    mLayoutTitle.setBackgroundColor(Color.WHITE)
                    mVTitleLine.visibility = View.VISIBLE
                    mTvPort.setTextColor(ContextCompat.getColor(appContext, R.color.color_333333))
                    mTvTitle.setTextColor(ContextCompat.getColor(appContext, R.color.color_333333))
                    com.jaeger.library.StatusBarUtil.setLightMode(hostActivity)
                }else {
                    mLayoutTitle.setBackgroundColor(Color.TRANSPARENT)
                    mVTitleLine.visibility = View.INVISIBLE
                    mTvPort.setTextColor(ContextCompat.getColor(appContext, R.color.white))
                    mTvTitle.setTextColor(ContextCompat.getColor(appContext, R.color.white))
                    com.jaeger.library.StatusBarUtil.setDarkMode(hostActivity)
                }

                val parent = mVDividingLine.parent as LinearLayout
                val parentTop = parent.top
                // The title switches once the dividing line, placed by its parent's top plus its
                // own top, comes within 50 dp plus the status bar of the top edge.
                mTvTitle.text = if(scrollY > parentTop + mVDividingLine.top - DensityUtil.dp2px(appContext, 50f) - TimeUtils.statusBarHeight) getString(R.string.sea_to_circle) else getString(R.string.recommend)

                v!!.getChildAt(0).apply {
                    //处理加载更多
                    if(scrollY == measuredHeight - v.measuredHeight) {
                        // The bottom is reached when scrollY equals the content height minus the
                        // viewport height. The loading flag stops a second request while one page
                        // is still loading.
                        if (pageNo < pageCount && !loading) {
                            pageNo++
                            mGetCirclesPresenter.loadCircles(portIds, pageNo, 3)
                        }
                    }
                }
            }
        })

        mTvPort.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Request code 0 is the one onActivityResult checks.
                ChoosePortActivity.startForResult(hostActivity, this@HomeFragment, 0)
            }
        })

        //点击进入新年活动页
        mIvNewYearRedPackage.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                WebActivity.launch(hostActivity, HttpManager.getInstance().getEventUrl())
            }
        })
    }

    override fun initData() {
        // Registered here and unregistered in onDestroy, so onPortChange is called for the
        // fragment's whole lifetime.
        EventBus.getDefault().register(this)

        initRefresh()

        adjustTopSizes()
        //初始化列表
        RecyclerViewUtil.initRecyclerView(mLvDisplay)

        refreshPortInfo()

        // Not a refresh, so pageNo stays where it is and the loading dialog is used instead of the
        // spinner.
        loadCircles(false)

        //获取新年活动信息
        mGetNewYearRedPackagePresenter.getNewYearRedPackage()
    }

    /**
     * 刷新页面至顶部
     */
    fun refreshFromTop(){
        // Scrolls to the top first, so the title bar goes back to its transparent state before the
        // reload.
        mLayoutScroll.scrollTo(0, 0)
        loadCircles(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The event is delivered back to this fragment's onPortChange, which rereads the ports and
        // reloads.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK){
            //选择港口更改，刷新列表
            EventBus.getDefault().post(LocationUpdateEvent())
        }
    }

    /**
     * Detaching in onDestroy rather than onDestroyView, so a response can arrive after the view is
     * gone; the null checks in the callbacks cover that case.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mGetBannersPresenter.detachView()
        mGetCirclesPresenter.detachView()
        mGetNewYearRedPackagePresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * When hidden, the status bar gets a solid colour: primary dark with light mode on API 23 and
     * up, blue with dark mode below that. When shown again, it goes back to translucent over the
     * banner.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(hidden){
            if(Build.VERSION.SDK_INT >= 23){
                com.jaeger.library.StatusBarUtil.setColor(hostActivity, ContextCompat.getColor(appContext, R.color.colorPrimaryDark))
                com.jaeger.library.StatusBarUtil.setLightMode(hostActivity)
            }else {
                com.jaeger.library.StatusBarUtil.setColor(hostActivity, ContextCompat.getColor(appContext, R.color.blue))
                com.jaeger.library.StatusBarUtil.setDarkMode(hostActivity)
            }
        }else {
            com.jaeger.library.StatusBarUtil.setTranslucentForImageView(hostActivity, Color.TRANSPARENT, null)
            com.jaeger.library.StatusBarUtil.setDarkMode(hostActivity)
        }

        //控制轮播自动滚动
        if(mVpDisplay != null && banners.size > 1){
            if(hidden){
                mVpDisplay.stopAutoScroll()
            }else {
                mVpDisplay.setInterval(5000)
                mVpDisplay.startAutoScroll(5000)
            }
        }
    }

    /**
     * Runs on the main thread because it changes views; the same reset as pull-to-refresh, after
     * rereading the selected ports.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPortChange(event: LocationUpdateEvent) {
        refreshPortInfo()
        mLayoutScroll.scrollTo(0, 0)
        loadCircles(true)
    }

    /**
     * Auto-scroll resumes only when there is more than one banner, matching the condition that
     * started it.
     */
    override fun onResume() {
        super.onResume()
        //恢复轮播自动滚动
        if(mVpDisplay != null && banners.size > 1){
            mVpDisplay.setInterval(5000)
            mVpDisplay.startAutoScroll(5000)
        }
    }

    /**
     * Stops the carousel timer while the fragment is not visible; onResume starts it again.
     */
    override fun onStop() {
        super.onStop()
        //停止轮播自动滚动
        if(mVpDisplay != null && banners.size > 1){
            mVpDisplay.stopAutoScroll()
        }
    }
}
