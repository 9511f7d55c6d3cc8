/*
 * Lets the user pick a packing area and a yard, optionally bind a shipping space, then shows that
 * yard's containers in a paged carousel with a running price total, and submits an order. One of
 * the `start` overloads fills the intent extras, and `initView` copies them into fields. Picker
 * screens report back through `onActivityResult` with request codes 0, 1 and 2. Each accepted
 * result reloads the containers through `GetYardContainersPresenter`. A successful load rebuilds
 * the page adapter and the selected subtotals and sets the total. `onLoadingTimeClick` groups the
 * selected subtotals by category into JSON for `CreateOrderPresenter`. On success it opens the
 * loading-time screen and finishes. `selectedSubTotals` is one list shared with `subTotalAdapter`,
 * so every update mutates it in place rather than replacing it.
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

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.AddressEntity
import com.norretix.seato.mvp.model.entity.AreaEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.containertruck.CreateOrderEntity
import com.norretix.seato.mvp.model.entity.containertruck.ShippingSpaceEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerListEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerSubTotalEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardEntity
import com.norretix.seato.mvp.presenter.containertruck.CreateOrderPresenter
import com.norretix.seato.mvp.presenter.containertruck.GetYardContainersPresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.CreateOrderView
import com.norretix.seato.mvp.contract.ContainerTruckContract.YardContainerListView
import com.norretix.seato.ui.activity.ChooseAreaActivity
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckPageAdapter
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckSubTotalAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_container_truck.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ContainerTruckActivity : BaseActivity() {
    /**
     * The four area levels identify the packing area; `street` is optional and, when set, its id
     * is sent instead of the district's.
     */
    private var province: AreaEntity? = null
    private var city: AreaEntity? = null
    private var dist: AreaEntity? = null
    private var street: AreaEntity? = null
    private var yard: YardEntity? = null
    private var address: AddressEntity? = null
    private var pageAdapter: ContainerTruckPageAdapter? = null
    /**
     * Id of the bound shipping space; it is sent as "" when null, and unbinding sets it to "".
     */
    private var orderId: String? = null
    private var startPortName: String? = null
    private var endPortName: String? = null
    private var sailDate: String? = null
    private var sailWeek: String? = null
    /**
     * Sum over the selected subtotals, rebuilt from scratch by `updateTotalMoney`. It is sent to
     * `createOrder` as a string.
     */
    private var totalMoney: Double = 0.toDouble()
    private val yardContainers = mutableListOf<YardContainerEntity>()
    /**
     * This instance is handed to `subTotalAdapter`, so code must refill it with clear/addAll;
     * assigning a new list would leave the adapter on the old one.
     */
    private var selectedSubTotals = mutableListOf<YardContainerSubTotalEntity>()
    /**
     * Built on first access, which happens in `showEmptyState` or `setSelectedSubTotals`, always
     * with the shared `selectedSubTotals` instance.
     */
    private val subTotalAdapter by lazy {
        ContainerTruckSubTotalAdapter(this.context, true, selectedSubTotals)
    }
    private val yardContainersPresenter: GetYardContainersPresenter by lazy {
        GetYardContainersPresenter()
    }
    private val createOrderPresenter: CreateOrderPresenter by lazy {
        CreateOrderPresenter()
    }

    /**
     * Both views are attached when the activity is constructed and detached in `onDestroy`, so
     * presenter callbacks can reach this activity's widgets for its whole life.
     */
    init {
        yardContainersPresenter.attachView(object : YardContainerListView {
            override fun showLoading() {
                // Every load first wipes the previous containers, selection and total. A failed or
                // empty response therefore leaves the empty state in place.
                showEmptyState()
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ContainerTruckActivity, msg)
            }

            override fun onFailure(result: HttpResultEntity<YardContainerListEntity>) {
                ToastUtil.showToast(this@ContainerTruckActivity, result.msg)
            }

            override fun onSuccess(result: HttpResultEntity<YardContainerListEntity>) {
                val data = result.data
                // A null body or an empty list changes nothing here, so the screen keeps the empty
                // state set by `showLoading`.
                if (data != null && data.list.isNotEmpty()) {
                    //展示集装箱信息
                    mLayoutTips.visibility = View.GONE
                    mLayoutDetail.visibility = View.VISIBLE
                    mBtnLoadingTime.visibility = View.VISIBLE
                    yardContainers.clear()
                    yardContainers.addAll(data.list)
                    pageAdapter?.notifyDataSetChanged()
                    data.list?.let { containers ->
                        val selectedMap = mutableMapOf<String, MutableList<YardContainerEntity>>()
                        //更新所有的选择
                        val subTotals = mutableListOf<YardContainerSubTotalEntity>()
                        // Each container contributes one closed subtotal per unit of `num`. For
                        // example, num 2 yields two subtotals with isOpen false and maps its
                        // categoryId to two copies. A container with num 0 adds nothing. A
                        // repeated categoryId overwrites the map entry while its subtotals are
                        // kept.
                        for (container in containers) {
                            if (container.num > 0) {
                                val subContainers = mutableListOf<YardContainerEntity>()
                                for (i in 0 until container.num) {
                                    subContainers.add(container)
                                    subTotals.add(YardContainerSubTotalEntity(container, false))
                                }
                                selectedMap[container.categoryId] = subContainers
                            }
                        }
                        // Copies the subtotals into the shared list, switches the button and tip
                        // state on emptiness, and recomputes the total.
                        setSelectedSubTotals(subTotals)
                        // Keeps every page attached. `onPageSelected` walks `childCount`, which
                        // covers all pages only while none are detached.
                        mVpDisplay.offscreenPageLimit = containers.size + 1
                        pageAdapter = ContainerTruckPageAdapter(context, mVpDisplay, containers)
                        pageAdapter?.setSelectedMap(selectedMap)
                        pageAdapter?.setSelectedSubTotals(subTotals)
                        mVpDisplay.adapter = pageAdapter
                        mPivIndicator.setCount(containers.size)
                        mPivIndicator.setSelection(0)
                    }
                    mLvContainerSubTotalDisplay.adapter = subTotalAdapter
                }
            }
        })
        createOrderPresenter.attachView(object : CreateOrderView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ContainerTruckActivity, msg)
            }

            override fun onFailure(result: HttpResultEntity<CreateOrderEntity>) {
                ToastUtil.showToast(this@ContainerTruckActivity, result.msg)
            }

            override fun onSuccess(result: HttpResultEntity<CreateOrderEntity>) {
                result.data?.let {
                    // Opens the next step with the server's order id and the incoming address,
                    // then clears local state before closing.
                    ContainerTruckLoadingTimeActivity.start(activity, it.orderId, address)
                    resetSelection()
                    finish()
                }
            }
        })
    }

    private fun initViewPager() {
        // Touches on the surrounding layout are forwarded to the pager, so swipes outside the
        // pager's own bounds still turn pages.
        mLayoutPager.setOnTouchListener { _, event ->
            mVpDisplay.dispatchTouchEvent(event)
        }

        mVpDisplay.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                //最后一页是多余的
                if (position == mVpDisplay.childCount - 1) {
                    mVpDisplay.currentItem = mVpDisplay.childCount - 2
                    return
                }

                // The child whose index equals the selected position gets the orange border, and
                // every other child gets the gray one.
                for (i in 0..mVpDisplay.childCount - 1) {
                    mVpDisplay.getChildAt(i)?.let { view ->
                        view.findViewById<LinearLayout>(R.id.mLayoutPage).setBackgroundResource(
                            if (i == position) {
                                R.drawable.bg_round_white_all_radius_orange_line
                            } else {
                                R.drawable.bg_round_white_all_radius_gray_line
                            }
                        )
                    }
                }

                mPivIndicator.setSelection(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        mVpDisplay.setPageTransformer(true, object : ViewPager.PageTransformer {
            private val minScale = 0.7f
            private val minAlpha = 0.5f

            // Pages shrink and fade linearly toward 0.7 scale and 0.5 alpha as they move one page
            // width from center. At -0.5 the factor is 1+0.3*(-0.5)=0.85 with alpha 0.75, and at
            // 0.5 it is 0.7+0.3*0.5=0.85 with alpha 0.75. At ±1 the values equal the off-screen
            // ones, so nothing jumps.
            override fun transformPage(page: View, position: Float) {
                when {
                    position < -1 -> {
                        page.scaleX = minScale
                        page.scaleY = minScale
                        page.alpha = minAlpha
                    }
                    position <= 1 -> { // [-1,1]
                        if (position < 0) {
                            val factor = 1 + (1 - minScale) * position
                            val actAlpha = 1 + (1 - minAlpha) * position
                            page.scaleX = factor
                            page.scaleY = factor
                            page.alpha = actAlpha
                        } else { // [0,1]
                            val factor = minScale + (1 - minScale) * (1 - position)
                            val actAlpha = minAlpha + (1 - minAlpha) * (1 - position)
                            page.scaleX = factor
                            page.scaleY = factor
                            page.alpha = actAlpha
                        }
                    }
                    else -> { // (1,+Infinity]
                        // This page is way off
                        page.scaleX = minScale
                        page.scaleY = minScale
                        page.alpha = minAlpha

                    }
                }
            }

        })
    }

    /**
     * Clears the area, yard, binding and container state after an order is created. `address` is
     * the only input it keeps.
     */
    private fun resetSelection() {
        province = null
        city = null
        dist = null
        street = null
        yard = null
        yardContainers.clear()
        selectedSubTotals.clear()
        subTotalAdapter.notifyDataSetChanged()
        totalMoney = 0.0
        // BigDecimal with scale 2 and HALF_UP gives "0.00" for zero.
        mTvTotalMoney.text = BigDecimal(totalMoney).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        orderId = ""
        mLayoutBindContainer.visibility = View.GONE
        mTvStart.text = null
        mTvEnd.text = null
        mTvDate.text = null
        mTvPackingAddress.text = null
        mTvTowingAddress.text = null
        showEmptyState()
    }

    /**
     * Clears only the container data, the selection and the total; area, yard and `orderId`
     * survive. The submit button is hidden, disabled and given the disabled color.
     */
    private fun showEmptyState() {
        mLayoutTips.visibility = View.VISIBLE
        mLayoutDetail.visibility = View.GONE
        mTvTips.visibility = View.VISIBLE
        mLayoutMoney.visibility = View.GONE
        yardContainers.clear()
        selectedSubTotals.clear()
        subTotalAdapter.notifyDataSetChanged()
        totalMoney = 0.0
        mTvTotalMoney.text = BigDecimal(totalMoney).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        mBtnLoadingTime.visibility = View.GONE
        mBtnLoadingTime.setEnabled(false)
        mBtnLoadingTime.setBackgroundColor(Color.parseColor("#F7D4B7"))
    }

    /**
     * Both a district and a yard are required, so nothing is requested until both pickers have
     * produced values. The street id wins over the district id when a street exists.
     */
    private fun loadYardContainers() {
        if (dist == null) {
            return
        }
        if (yard == null) {
            return
        }
        yardContainersPresenter.loadYardContainers(
            if (street != null) street!!.id else dist!!.id, yard!!.id,
            orderId ?: ""
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_container_truck
    }

    fun setSelectedSubTotals(select: MutableList<YardContainerSubTotalEntity>) {
        //更新已选集装箱
        if (select.isEmpty()) {
            mTvTips.visibility = View.VISIBLE
            mLayoutMoney.visibility = View.GONE
            mBtnLoadingTime.setEnabled(false)
            mBtnLoadingTime.setBackgroundColor(Color.parseColor("#F7D4B7"))
        } else {
            mTvTips.visibility = View.GONE
            mLayoutMoney.visibility = View.VISIBLE
            mBtnLoadingTime.setEnabled(true)
            mBtnLoadingTime.setBackgroundResource(R.drawable.bg_orange_gradual)
        }
        // The list is refilled in place so the adapter, which shares this instance, sees the
        // new entries; an empty selection empties it.
        this.selectedSubTotals.clear()
        this.selectedSubTotals.addAll(select)
        subTotalAdapter.notifyDataSetChanged()
        //更新总价格
        updateTotalMoney(select)
    }

    override fun initView() {
        // Each extra may be absent depending on which `start` overload was used; `as?` leaves the
        // field null in that case.
        province = intent.getSerializableExtra("province") as? AreaEntity
        city = intent.getSerializableExtra("city") as? AreaEntity
        dist = intent.getSerializableExtra("dist") as? AreaEntity
        street = intent.getSerializableExtra("street") as? AreaEntity
        yard = intent.getSerializableExtra("yard") as? YardEntity
        address = intent.getSerializableExtra("address") as? AddressEntity
        orderId = intent.getStringExtra("orderId")
        startPortName = intent.getStringExtra("startPortName")
        endPortName = intent.getStringExtra("endPortName")
        sailDate = intent.getStringExtra("sailDate")
        sailWeek = intent.getStringExtra("sailWeek")

        initViewPager()

        RecyclerViewUtil.initRecyclerView(mLvContainerSubTotalDisplay)
        (mLvContainerSubTotalDisplay.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Shows the area as province-city-district, appending "-street" only when a street was
        // passed.
        if (province != null) {
            val packingAddressBuilder = StringBuilder()
            packingAddressBuilder.append(province?.name).append('-')
                .append(city?.name).append('-')
            if (street == null) {
                packingAddressBuilder.append(dist?.name)
            } else {
                packingAddressBuilder.append(dist?.name).append('-')
                    .append(street?.name)
            }
            mTvPackingAddress.text = packingAddressBuilder.toString()
        }
        if (yard != null) {
            mTvTowingAddress.text = yard?.name
        }
        // An address overrides the area fields passed separately. A street is only kept when its
        // id is non-empty and not "0" and its name is non-empty. Otherwise loading and ordering
        // use the district id.
        address?.let {
            val packingAddressBuilder = StringBuilder()
            if (it.startStreetName.isNullOrBlank()) {
                packingAddressBuilder.append(it.startProvinceName).append('-').append(it.startCityName)
                    .append('-').append(it.startDistName)
            } else {
                packingAddressBuilder.append(it.startProvinceName).append('-').append(it.startCityName)
                    .append('-').append(it.startDistName).append('-').append(it.startStreetName)
            }
            mTvPackingAddress.text = packingAddressBuilder.toString()
            province = AreaEntity(it.startProvinceId, it.startProvinceName, "", 0, 0)
            city = AreaEntity(it.startCityId, it.startCityName, "", 0, 0)
            dist = AreaEntity(it.startDistId, it.startDistName, "", 0, 0)
            if (!it.startStreetId.isNullOrEmpty() && it.startStreetId != "0") {
                if (!it.startStreetName.isNullOrEmpty()) {
                    street = AreaEntity(it.startStreetId, it.startStreetName, "", 0, 0)
                }
            }
        }

        // Shows the bound shipping-space row only for a non-blank order id, using the port names
        // and sailing date passed alongside it.
        if (!orderId.isNullOrBlank()) {
            mLayoutBindContainer.visibility = View.VISIBLE
            mTvStart.text = startPortName
            mTvEnd.text = endPortName
            mTvDate.text = "$sailDate $sailWeek"
        }
    }

    /**
     * Open subtotals are charged `largePrice` and the rest `price`. For example, two closed at 100
     * and one open at 150 gives 350.0, shown as "350.00".
     */
    fun updateTotalMoney(select: MutableList<YardContainerSubTotalEntity>) {
        totalMoney = 0.0
        for (subTotal in select) {
            totalMoney += if (subTotal.isOpen) {
                subTotal.container.largePrice.toDouble()
            } else {
                subTotal.container.price.toDouble()
            }
        }
        mTvTotalMoney.text = BigDecimal(totalMoney).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
    }

    /**
     * Codes 0, 1 and 2 are the packing-area, yard and shipping-space pickers started below. A
     * cancelled result, missing data or an unknown code returns without reloading. Every accepted
     * result falls through to `loadYardContainers`.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0//封装地址
            -> if (resultCode == Activity.RESULT_OK && data != null) {
                // Province, city and district must be present in the result for these casts; only
                // street may be missing.
                province = data.getSerializableExtra("province") as AreaEntity
                city = data.getSerializableExtra("city") as AreaEntity
                dist = data.getSerializableExtra("dist") as AreaEntity
                street = data.getSerializableExtra("street") as AreaEntity?
                val packingAddressBuilder = StringBuilder()
                packingAddressBuilder.append(province?.name).append('-')
                    .append(city?.name).append('-')
                if (street == null) {
                    packingAddressBuilder.append(dist?.name)
                } else {
                    packingAddressBuilder.append(dist?.name).append('-')
                        .append(street?.name)
                }
                mTvPackingAddress.text = packingAddressBuilder.toString()
            } else {
                return
            }
            1//拖车地址
            -> if (resultCode == Activity.RESULT_OK && data != null) {
                yard = data.getSerializableExtra("yard") as YardEntity
                mTvTowingAddress.text = yard?.name
            } else {
                return
            }
            2 -> if (resultCode == Activity.RESULT_OK && data != null) {
                // Binding stores the shipping space's id as `orderId`, which the container query
                // and the order both receive.
                val bind = data.getSerializableExtra("shippingspace") as ShippingSpaceEntity
                orderId = bind.id
                mLayoutBindContainer.visibility = View.VISIBLE
                mTvStart.text = bind.startPortName
                mTvEnd.text = bind.endPortName
                mTvDate.text = "${bind.sailDate} ${bind.sailWeek}"
            } else {
                return
            }
            else -> return
        }

        loadYardContainers()
    }

    fun onBackClick(v: View) {
        finish()
    }

    //绑定舱位
    fun onBindClick(v: View) {
        // Request code 2 routes the chosen shipping space to the binding branch of
        // `onActivityResult`.
        ContainerTruckChooseShippingSpaceActivity.start(activity, 2)
    }

    //解绑
    fun onBindDeleteClick(v: View) {
        // Unbinding clears the order id and reloads, because the container query depends on it.
        orderId = ""
        mLayoutBindContainer.visibility = View.GONE
        mTvStart.text = null
        mTvEnd.text = null
        mTvDate.text = null
        loadYardContainers()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops presenter callbacks from touching this activity's views after it is
        // destroyed.
        yardContainersPresenter.detachView()
        createOrderPresenter.detachView()
    }

    @Throws(JSONException::class)
    fun onLoadingTimeClick(v: View) {
        // Emits one JSON object per category, created at its first subtotal, with closed units
        // counted as `num` and open ones as `large_num`. For example, [A closed, A open, B closed]
        // becomes A with num 1 and large_num 1, then B with num 1 and large_num 0.
        val containers = JSONArray()
        val categoryIds = mutableListOf<String>()
        var container: JSONObject
        for (subTotal in selectedSubTotals) {
            if (categoryIds.contains(subTotal.container.categoryId)) {
                continue
            }
            container = JSONObject()
            categoryIds.add(subTotal.container.categoryId)
            container.put("category_id", subTotal.container.categoryId)
            container.put("name", subTotal.container.name)
            container.put("num", selectedSubTotals.count { it.container.categoryId == subTotal.container.categoryId && !it.isOpen })
            container.put("large_num", selectedSubTotals.count { it.container.categoryId == subTotal.container.categoryId && it.isOpen })
            containers.put(container)
        }
        // `dist` and `yard` must be set here. The button is only enabled after a non-empty load,
        // and a load requires both. Area id choice matches `loadYardContainers`.
        createOrderPresenter.createOrder(
            if (street != null) street!!.id else dist!!.id, yard!!.id,
            containers.toString(), totalMoney.toString(),
            orderId ?: "", 1, ""
        )
    }

    //选择封装地址
    fun onPackingAddressClick(v: View) {
        // The 0 passed here matches the packing-area branch of `onActivityResult`.
        ChooseAreaActivity.start(
            activity, 0,
            true,
            2
        )
    }

    //选择拖车地址
    fun onTowingAddressClick(v: View) {
        // The 1 passed here matches the yard branch of `onActivityResult`.
        ContainerTruckChoosePortActivity.start(activity, 1)
    }

    companion object {

        /**
         * Passes only an address; `initView` derives the area fields from it.
         */
        fun start(activity: AppCompatActivity, address: AddressEntity) {
            activity.startActivity(
                Intent(
                    activity,
                    ContainerTruckActivity::class.java
                ).putExtra("address", address)
            )
        }

        /**
         * Only non-null levels are written, so `initView` reads the absent ones as null.
         */
        fun start(activity: AppCompatActivity, province: AreaEntity?, city: AreaEntity?, dist: AreaEntity?, street: AreaEntity?) {
            val intent = Intent(
                activity,
                ContainerTruckActivity::class.java
            )
            if (province != null) {
                intent.putExtra("province", province)
            }
            if (city != null) {
                intent.putExtra("city", city)
            }
            if (dist != null) {
                intent.putExtra("dist", dist)
            }
            if (street != null) {
                intent.putExtra("street", street)
            }
            activity.startActivity(intent)
        }

        /**
         * Passes only a yard, so loading waits until an area is also chosen.
         */
        fun start(activity: AppCompatActivity, yard: YardEntity?) {
            activity.startActivity(
                Intent(
                    activity,
                    ContainerTruckActivity::class.java
                ).putExtra("yard", yard)
            )
        }

        /**
         * Opens with a shipping space already bound. Its id becomes `orderId` and the other values
         * fill the binding row.
         */
        fun start(activity: AppCompatActivity, orderId: String, startPortName: String, endPortName: String, sailDate: String, sailWeek: String) {
            activity.startActivity(
                Intent(
                    activity,
                    ContainerTruckActivity::class.java
                ).putExtra("orderId", orderId)
                    .putExtra("startPortName", startPortName)
                    .putExtra("endPortName", endPortName)
                    .putExtra("sailDate", sailDate)
                    .putExtra("sailWeek", sailWeek)
            )
        }
    }
}
