/*
 * Shows one preferential line fetched by id and lets the user pick containers, a yard and,
 * optionally, a bound shipping space. It prices the selection and submits an order. Detail loading
 * starts in initView and runs again whenever the bound shipping space changes; its callback
 * rebuilds the pager pages and the default selection, which passes through setSelectedSubTotals
 * into updatePrice. Address, yard and shipping-space fields are filled from onActivityResult, and
 * onLoadingTimeClick reads them with totalPrice and selectedSubTotals to create the order. Both
 * presenters are attached at construction and detached in onDestroy.
 */
package com.norretix.seato.ui.activity.containertruck

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.norretix.seato.R
import com.norretix.seato.event.WxShareEvent
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.manager.WeChatShare
import com.norretix.seato.mvp.model.entity.AreaEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.PortEntity
import com.norretix.seato.mvp.model.entity.containertruck.CreateOrderEntity
import com.norretix.seato.mvp.model.entity.containertruck.PreferentialDetailEntity
import com.norretix.seato.mvp.model.entity.containertruck.ShippingSpaceEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerSubTotalEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardEntity
import com.norretix.seato.mvp.presenter.containertruck.CreateOrderPresenter
import com.norretix.seato.mvp.presenter.containertruck.GetPreferentialDetailPresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.CreateOrderView
import com.norretix.seato.mvp.contract.ContainerTruckContract.PreferentialDetailView
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckPageAdapter
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckSubTotalAdapter
import com.norretix.seato.ui.dialog.ShareDialog
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.DensityUtil
import com.norretix.seato.util.ToastUtil

import java.math.BigDecimal
import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_container_truck_preferential_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Project: seato
 * Desc: 特惠专线详情
 */
class ContainerTruckPreferentialDetailActivity : BaseActivity() {

    companion object {
        /**
         * Opens the detail screen for one line; the id travels as the "id" extra that mId reads.
         */
        fun start(activity: AppCompatActivity, id: String) {
            activity.startActivity(Intent(activity, ContainerTruckPreferentialDetailActivity::class.java)
                    .putExtra("id", id))
        }
    }

    /**
     * Read lazily on first use, so the intent is only touched after the activity exists; it is
     * passed to every loadDetail and createOrder call and to the share URL.
     */
    private val mId by lazy { intent.getStringExtra("id") }

    override fun getLayoutId() = R.layout.activity_container_truck_preferential_detail

    /**
     * Built over selectedSubTotals itself, so that list must be cleared and refilled in place,
     * never reassigned, for the adapter to see changes.
     */
    private val mContainerSubTotalAdapter: ContainerTruckSubTotalAdapter by lazy {
        ContainerTruckSubTotalAdapter(context, true, selectedSubTotals)
    }

    private val mGetPreferentialDetailPresenter: GetPreferentialDetailPresenter by lazy { GetPreferentialDetailPresenter() }
    private val mCreateOrderPresenter: CreateOrderPresenter by lazy { CreateOrderPresenter() }

    private var preferentialDetail: PreferentialDetailEntity? = null

    private var province: AreaEntity? = null
    private var city: AreaEntity? = null
    private var district: AreaEntity? = null
    private var street: AreaEntity? = null
    private var yard: YardEntity? = null
    private var pageAdapter: ContainerTruckPageAdapter? = null
    private var shippingSpaceId: String? = null
    /**
     * Sum of the selected sub-totals as last computed by updatePrice; onLoadingTimeClick sends it
     * as the order amount.
     */
    private var totalPrice = 0.0
    /**
     * Set when a share starts here, so onWxShare reacts only to results of shares begun on this
     * screen.
     */
    private var sharing = false

    private val yardContainers: MutableList<YardContainerEntity> = mutableListOf()
    private val selectedSubTotals: MutableList<YardContainerSubTotalEntity> = mutableListOf()

    /**
     * Presenter views are attached while the activity is constructed; their callbacks update
     * laid-out views, and the first load is requested from initView.
     */
    init {
        mGetPreferentialDetailPresenter.attachView(object : PreferentialDetailView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@ContainerTruckPreferentialDetailActivity, msg)
            }

            override fun onSuccess(result: HttpResultEntity<PreferentialDetailEntity>) {
                // A null data field leaves the screen as it was.
                result.data?.apply {
                    preferentialDetail = this
                    //刷新页面
                    mTvTitle.text = info.title
                    Glide.with(context)
                            .asBitmap()
                            .load(info.topImage)
                            .into(mIvImage)
                    mBtnOperation.visibility = View.GONE

                    mTvStartAddress.text = "${info.startProvinceName}-${info.startCityName}"
                    mTvEndAddress.text = "${info.endProvinceName}-${info.endCityName}"
                    // startTime and endTime are second counts held as strings; multiplying by 1000
                    // gives the milliseconds SimpleDateFormat expects, and the server's weekday
                    // text follows.
                    mTvStartDate.text = "${SimpleDateFormat("MM月dd日").format(info.startTime.toLong() * 1000)} ${info.startWeek}"
                    mTvEndDate.text = "${SimpleDateFormat("MM月dd日").format(info.endTime.toLong() * 1000)} ${info.endWeek}"
                    mTvSurplus.text = info.num.toString()
                    //默认预约地址
                    province = AreaEntity(info.startProvinceId, info.startProvinceName, "", 0, 0)
                    city = AreaEntity(info.startCityId, info.startCityName, "", 0, 0)
                    district = AreaEntity(info.startDistId, info.startDistName, "", 0, 0)
                    street = null
                    mTvPackingAddress.text = if (street == null) "${province?.name}-${city?.name}-${district?.name}" else "${province?.name}-${city?.name}-${district?.name}-${street?.name}"
                    // The loading-time button is shown only once a yard has been chosen, the same
                    // check onActivityResult makes.
                    if (yard == null) {
                        mBtnLoadingTime.visibility = View.GONE
                    } else {
                        mBtnLoadingTime.visibility = View.VISIBLE
                    }

                    //设置列表内容
                    if (list.isNotEmpty()) {
                        //显示界面
                        mLayoutDetail.visibility = View.VISIBLE
                        //刷新
                        yardContainers.clear()
                        yardContainers.addAll(list)
                        pageAdapter?.notifyDataSetChanged()
                        list?.apply {
                            val labelContainers = mutableMapOf<String, MutableList<YardContainerEntity>>() //设置选中标签
                            val subs = mutableListOf<YardContainerSubTotalEntity>() //初始化默认值
                            // A default selection is built only when a shipping space is bound:
                            // each container with num > 0 adds num copies to its category's entry
                            // and num non-open sub-totals. E.g. num 2 yields two copies in
                            // labelContainers and two sub-totals; with no bound space, subs stays
                            // empty.
                            if (!shippingSpaceId.isNullOrBlank()) {
                                //设置默认选中
                                forEach {
                                    if (it.num > 0) {
                                        val containers = mutableListOf<YardContainerEntity>()
                                        for (index in 0 until it.num) {
                                            containers.add(it)
                                            subs.add(YardContainerSubTotalEntity(it, false))
                                        }
                                        // A repeated categoryId replaces the earlier map entry,
                                        // while subs keeps the sub-totals of both.
                                        labelContainers[it.categoryId] = containers
                                    }
                                }
                            }
                            // The selection always follows the new pages: an empty list, as after
                            // unbinding, clears the sub-totals and the price.
                            setSelectedSubTotals(subs)
                            // One more than the page count keeps every page attached, so
                            // onPageSelected can restyle all of them through the pager's children.
                            mVpDisplay.offscreenPageLimit = this.size + 1
                            // A new adapter is built on each load and replaces the one notified
                            // above; it receives the same subs list that setSelectedSubTotals
                            // copied into selectedSubTotals.
                            pageAdapter = ContainerTruckPageAdapter(context, mVpDisplay, this)
                            pageAdapter?.setSelectedMap(labelContainers)
                            pageAdapter?.setSelectedSubTotals(subs)
                            mVpDisplay.adapter = pageAdapter
                            mPivIndicator.setCount(this.size)
                            mPivIndicator.setSelection(0)
                        }
                        //刷新明细
                        mLvContainerSubTotalDisplay.adapter = mContainerSubTotalAdapter
                    }

                }
            }

            override fun onFailure(result: HttpResultEntity<PreferentialDetailEntity>) {
                ToastUtil.showToast(this@ContainerTruckPreferentialDetailActivity, result.msg)
            }

        })

        mCreateOrderPresenter.attachView(object : CreateOrderView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@ContainerTruckPreferentialDetailActivity, msg)
            }

            // The order id from the response goes to the loading-time screen; state is then reset
            // and this screen finished, so back navigation does not return to the filled form.
            override fun onSuccess(result: HttpResultEntity<CreateOrderEntity>) {
                result.data?.apply {
                    ContainerTruckLoadingTimeActivity.start(activity, orderId)
                    resetAll()
                    finish()
                }
            }

            override fun onFailure(result: HttpResultEntity<CreateOrderEntity>) {
                ToastUtil.showToast(this@ContainerTruckPreferentialDetailActivity, result.msg)
            }

        })
    }

    /**
     * 设置选中明细
     */
    fun setSelectedSubTotals(select: List<YardContainerSubTotalEntity>) {
        // An empty selection hides the price button and money row, shows the tip and disables the
        // loading-time button with a flat background colour; any selection reverses all four.
        if (select.isEmpty()) {
            mBtnOperation.visibility = View.GONE
            mTvTips.visibility = View.VISIBLE
            mLayoutMoney.visibility = View.GONE
            mBtnLoadingTime.isEnabled = false
            mBtnLoadingTime.setBackgroundColor(Color.parseColor("#F7D4B7"))
        } else {
            mBtnOperation.visibility = View.VISIBLE
            mTvTips.visibility = View.GONE
            mLayoutMoney.visibility = View.VISIBLE
            mBtnLoadingTime.isEnabled = true
            mBtnLoadingTime.setBackgroundResource(R.drawable.bg_orange_gradual)
        }
        //更新数据

        this.selectedSubTotals.clear()
        this.selectedSubTotals.addAll(select)
        mContainerSubTotalAdapter.notifyDataSetChanged()
        updatePrice(select)
    }

    override fun initView() {
        initViewPager()

        RecyclerViewUtil.initRecyclerView(mLvContainerSubTotalDisplay)
        (mLvContainerSubTotalDisplay.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        val screenWidth = DensityUtil.getScreenWidth(this@ContainerTruckPreferentialDetailActivity)
        val params = mLayoutImage.layoutParams
        params.width = screenWidth
        // The header keeps a 387:1125 height-to-width ratio at full screen width; a
        // 1080-pixel-wide screen gives 1080 × 387 / 1125 = 371.52, truncated to 371.
        params.height = (screenWidth * 387.0f / 1125.0f).toInt()
        mLayoutImage.layoutParams = params

        // No shipping space is bound yet, so the empty string is sent and the first load yields no
        // default selection.
        mGetPreferentialDetailPresenter.loadDetail(mId, shippingSpaceId
                ?: "")
    }

    /**
     * 更新金额
     */
    fun updatePrice(select: List<YardContainerSubTotalEntity>) {
        // origin always adds originPrice, while totalPrice adds largePrice for open entries and
        // price otherwise. E.g. one open entry with largePrice 300 and one closed entry with price
        // 200 give totalPrice 500.
        var origin = 0.0
        // Reset first, since the field accumulates and would otherwise carry over the previous
        // sum.
        totalPrice = 0.0
        select.forEach {
            totalPrice += (if (it.isOpen) it.container.largePrice else it.container.price).toDouble()
            origin += it.container.originPrice.toDouble()
        }
        // Both sums are shown like mTvTotalMoney, rounded half-up to 2 places: 0.1 + 0.2 shows
        // 0.30, not 0.30000000000000004.
        mBtnOperation.text = "原价 : ¥ ${BigDecimal(origin).setScale(2, BigDecimal.ROUND_HALF_UP)}  特惠 : ¥ ${BigDecimal(totalPrice).setScale(2, BigDecimal.ROUND_HALF_UP)}"
        mTvTotalMoney.text = BigDecimal(totalPrice).setScale(2, BigDecimal.ROUND_HALF_UP).toString()

    }

    /**
     * 设置viewpager
     */
    private fun initViewPager() {
        // Touches on the surrounding layout are forwarded to the pager, so swipes beside the
        // visible page also move it.
        mLayoutPager.setOnTouchListener { v, event -> mVpDisplay.dispatchTouchEvent(event) }
        mVpDisplay.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Selecting the last child jumps back one page, so that child never stays
                // selected; with 4 children, selecting position 3 moves to 2, which fires this
                // listener again for 2.
                if (position == mVpDisplay.childCount - 1) {
                    mVpDisplay.currentItem = mVpDisplay.childCount - 2
                } else {
                    // Any other selection restyles each child's title, giving the selected index
                    // the orange_line background and the rest the gray_line one; the indicator
                    // follows.
                    for (index in 0 until mVpDisplay.childCount) {
                        mVpDisplay.getChildAt(index)?.apply {
                            findViewById<LinearLayout>(R.id.mLayoutTitle).setBackgroundResource(if (index == position) R.drawable.bg_round_white_all_radius_orange_line else R.drawable.bg_round_white_all_radius_gray_line)
                        }
                    }
                    mPivIndicator.setSelection(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        mVpDisplay.setPageTransformer(true, object : ViewPager.PageTransformer {
            private val minScale = 0.7f
            private val minAlpha = 0.5f

            override fun transformPage(page: View, position: Float) {
                // Pages more than one page away sit at the minimum scale 0.7 and alpha 0.5.
                if (position < -1 || position > 1) {
                    page.scaleX = minScale
                    page.scaleY = minScale
                    page.alpha = minAlpha
                    return
                }

                val scaleFactor: Float
                val alphaFactor: Float
                // Between those, both values grow linearly to 1 at the centre: at -0.5 scale is 1
                // + 0.3 × -0.5 = 0.85 and alpha is 1 + 0.5 × -0.5 = 0.75, and at +0.5 the second
                // branch gives the same 0.85 and 0.75.
                if (position < 0) {
                    scaleFactor = 1 + (1 - minScale) * position
                    alphaFactor = 1 + (1 - minAlpha) * position
                } else {
                    scaleFactor = minScale + (1 - minScale) * (1 - position)
                    alphaFactor = minAlpha + (1 - minAlpha) * (1 - position)
                }
                page.scaleX = scaleFactor
                page.scaleY = scaleFactor
                page.alpha = alphaFactor

            }
        })
    }

    /**
     * Clears everything tied to the current order: the address and yard choices, the binding and
     * its labels, and then the selection views through resetDetailViews.
     */
    private fun resetAll() {
        province = null
        city = null
        district = null
        street = null
        yard = null
        yardContainers.clear()
        selectedSubTotals.clear()
        mContainerSubTotalAdapter.notifyDataSetChanged()
        totalPrice = 0.0
        mTvTotalMoney.text = BigDecimal(totalPrice).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        // Set to blank rather than null, as in onBindDeleteClick; loadDetail calls pass it through
        // unchanged.
        shippingSpaceId = ""
        mLayoutBindContainer.visibility = View.GONE
        mTvStart.text = null
        mTvEnd.text = null
        mTvDate.text = null
        mTvPackingAddress.text = null
        mTvTowingAddress.text = null
        resetDetailViews()
    }

    /**
     * Returns the selection area to its empty state: the detail hidden, the tip shown, and the
     * loading-time button hidden and disabled as setSelectedSubTotals does for an empty list.
     */
    private fun resetDetailViews() {
        mLayoutDetail.visibility = View.GONE
        mTvTips.visibility = View.VISIBLE
        mLayoutMoney.visibility = View.GONE
        yardContainers.clear()
        selectedSubTotals.clear()
        mContainerSubTotalAdapter.notifyDataSetChanged()
        totalPrice = 0.0
        mTvTotalMoney.text = BigDecimal(totalPrice).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        mBtnLoadingTime.visibility = View.GONE
        mBtnLoadingTime.isEnabled = false
        mBtnLoadingTime.setBackgroundColor(Color.parseColor("#F7D4B7"))
    }

    /**
     * 返回
     */
    fun onBackClick(v: View) {
        finish()
    }

    /**
     * 绑定箱
     */
    fun onBindClick(v: View) {
        // The result comes back in onActivityResult under request code 2.
        ContainerTruckChooseShippingSpaceActivity.start(activity, 2)
    }

    /**
     * 删除绑定箱
     */
    fun onBindDeleteClick(v: View) {
        // Unbinding reloads the detail with a blank id, which the load callback turns into an
        // empty selection.
        shippingSpaceId = ""
        mLayoutBindContainer.visibility = View.GONE
        mTvStart.text = null
        mTvEnd.text = null
        mTvDate.text = null
        mGetPreferentialDetailPresenter.loadDetail(mId, shippingSpaceId
                ?: "")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView calls made at construction.
        mCreateOrderPresenter.detachView()
        mGetPreferentialDetailPresenter.detachView()
    }

    /**
     * 选择箱子时间
     */
    @Throws(JSONException::class)
    fun onLoadingTimeClick(v: View) {
        // Builds one JSON object per container category, taking id and name from its first
        // selected entry; num counts the category's non-open entries and large_num its open ones.
        // E.g. three entries of one category with one open give num 2 and large_num 1.
        val safeSelectedJson = JSONArray()
        val ids = mutableListOf<String>()
        selectedSubTotals.forEach {
            if (!ids.contains(it.container.categoryId)) {
                ids.add(it.container.categoryId)
                val json = JSONObject()
                json.put("id", it.container.id)
                json.put("category_id", it.container.categoryId)
                json.put("name", it.container.name)
                json.put("num", selectedSubTotals.count { container -> container.container.categoryId == it.container.categoryId && !container.isOpen })
                json.put("large_num", selectedSubTotals.count { container -> container.container.categoryId == it.container.categoryId && container.isOpen })
                safeSelectedJson.put(json)
            }
        }

        // The area id is the street's when one was chosen and the district's otherwise; district
        // and yard must be set, as the non-null assertions throw otherwise. totalPrice is the
        // amount last computed by updatePrice.
        mCreateOrderPresenter.createOrder((if (street == null) district!! else street!!).id, yard!!.id, safeSelectedJson.toString(), totalPrice.toString(), shippingSpaceId
                ?: "", 2, mId)
    }

    /**
     * 到港地址
     */
    fun onTowingAddressClick(v: View) {
        preferentialDetail?.let {
            // The destination yard is picked starting from the line's port; the result returns
            // under request code 1.
            ContainerTruckChoosePortAreaActivity.start(activity, PortEntity(it.info.portId, it.info.portName), 1)
        }
    }

    /**
     * 编辑包装地址
     */
    fun onPackingAddressClick(v: View) {

    }

    /**
     * 分享
     */
    fun onShareClick(v: View) {
        ShareDialog(context, object : ShareDialog.OnShareTargetListener {
            override fun onShareTargetSelected(which: Int) {
                sharing = true
                loadingDialog.show()
                // Falls back to a fixed title when the detail has not loaded yet; onWxShare
                // dismisses the loading dialog shown here.
                val title = if (preferentialDetail == null) "分享特惠专线" else preferentialDetail!!.info.title
                WeChatShare.getInstance().shareWebpage(
                        loadingDialog,
                        title,
                        "特惠专线",
                        HttpManager.getInstance().getTruckInfoUrl(mId),
                        which == 1
                )
            }
        }).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            2 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The chosen shipping space fills the binding row, and its id triggers a
                    // reload that rebuilds the default selection from it.
                    val shippingSpace = data.getSerializableExtra("shippingspace") as ShippingSpaceEntity
                    shippingSpaceId = shippingSpace.id
                    mLayoutBindContainer.visibility = View.VISIBLE
                    mTvStart.text = shippingSpace.startPortName
                    mTvEnd.text = shippingSpace.endPortName
                    mTvDate.text = "${shippingSpace.sailDate} ${shippingSpace.sailWeek}"
                    mGetPreferentialDetailPresenter.loadDetail(mId, shippingSpaceId ?: "")
                }
            }

            1 -> {
                //目的地地址
                if (resultCode == Activity.RESULT_OK && data != null) {
                    yard = data.getSerializableExtra("yard") as YardEntity
                    mTvTowingAddress.text = yard?.name
                    // The loading-time button appears only when both a district and the yard are
                    // known; case 0 makes the same check from the other side.
                    mBtnLoadingTime.visibility = if (district == null) View.GONE else View.VISIBLE
                }
            }

            0 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    province = data.getSerializableExtra("province") as AreaEntity
                    city = data.getSerializableExtra("city") as AreaEntity
                    district = data.getSerializableExtra("dist") as AreaEntity
                    // street may be absent, so it is cast to a nullable type, and the label then
                    // drops the fourth part.
                    street = data.getSerializableExtra("street") as AreaEntity?
                    mTvPackingAddress.text = if (street == null) "${province?.name}-${city?.name}-${district?.name}" else "${province?.name}-${city?.name}-${district?.name}-${street?.name}"
                    mBtnLoadingTime.visibility = if (yard == null) View.GONE else View.VISIBLE
                }
            }
        }
    }

    /**
     * 微信分享
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxShare(event: WxShareEvent) {
        // Results of shares not started here only reset the flag; errCode 0 and 1 each show a
        // toast, and any other code just dismisses the dialog.
        if (sharing) {
            loadingDialog.dismiss()
            when (event.errCode) {
                0 -> ToastUtil.showToast(this@ContainerTruckPreferentialDetailActivity, getString(R.string.share_success))
                1 -> ToastUtil.showToast(this@ContainerTruckPreferentialDetailActivity, getString(R.string.cancel_share))
            }
        }
        sharing = false
    }
}
