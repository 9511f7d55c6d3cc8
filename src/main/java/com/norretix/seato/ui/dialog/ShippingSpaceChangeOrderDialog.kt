/*
 * Lets the user change the container counts of an existing shipping-space order, recomputes its
 * prices in dollars and RMB, and reports the new order through a listener. onCreate expands the
 * order's per-container counts into selectedContainers and selectedList, prices them with
 * refreshPrices, and hands both collections, plus the dialog itself, to the pager adapter.
 * refreshPrices is public and resets every total before summing, so the map passed to it last is
 * the one the change button serializes. The change button dismisses the dialog, turns containerMap
 * into a JSON array and passes amounts in both currencies to ChangeOrderListener.
 */
package com.norretix.seato.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.shippingspace.DetailEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DetailShippingContainerEntity
import com.norretix.seato.mvp.model.entity.shippingspace.OrderDetailEntity
import com.norretix.seato.ui.adapter.shippingspace.ShippingSpaceChangeOrderDialogPageAdapter
import com.norretix.seato.util.DensityUtil
import kotlinx.android.synthetic.main.dialog_shipping_space_change_order.*
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal

class ShippingSpaceChangeOrderDialog(
    private val mContext: Context,
    private val detailEntity: DetailEntity,
    private val orderDetail: OrderDetailEntity,
    private val listener: ChangeOrderListener
) : Dialog(mContext, R.style.dialog) {

    /**
     * Running totals rebuilt from zero by each refreshPrices call; once the container prices are
     * summed, rmbTotal also holds the dollar prices converted to RMB, and total is the grand total
     * in RMB.
     */
    private var dollarTotal= 0.0
    private var rmbTotal= 0.0
    private var surchargeDollar = 0.0
    private var surchargeRmb = 0.0
    private var extraRmb = 0.0
    private var total = 0.0

    /**
     * Maps a container id to one list entry per unit ordered; the LinkedHashMap keeps insertion
     * order, which fixes the order of the JSON array built on change, and the pager adapter
     * receives the same instance.
     */
    private val selectedContainers = LinkedHashMap<String, MutableList<DetailShippingContainerEntity>>()
    /**
     * Holds one entry per container with a positive count; its size sets the pager indicator count
     * and the offscreen page limit.
     */
    private val selectedList = ArrayList<DetailShippingContainerEntity>()
    /**
     * The map from the last refreshPrices call, read by the change button.
     */
    private var containerMap: Map<String, List<DetailShippingContainerEntity>> = LinkedHashMap()
    /**
     * Lazy because mVpDisplay only exists after setContentView; it is first touched in onCreate
     * after the layout is set.
     */
    private val pageAdapter: ShippingSpaceChangeOrderDialogPageAdapter by lazy {
        ShippingSpaceChangeOrderDialogPageAdapter(mContext, this, mVpDisplay, selectedList, selectedContainers)
    }

    /**
     * Linear search of the detail's containers by id; returns null when nothing matches.
     */
    private fun findShippingContainer(id: String?): DetailShippingContainerEntity? {
        for (container in detailEntity.shippingContainers) {
            if (id == container.id) {
                return container
            }
        }
        return null
    }

    /**
     * Every entry in a list is priced from the list's first entry, so the list size is the unit
     * count. Example: 3 units at price 100 with priceType 0 add 300 to dollarTotal, and at an
     * exchange rate of 6.5 that adds 1950 to rmbTotal.
     */
    fun refreshPrices(containers: Map<String, List<DetailShippingContainerEntity>>) {
        containerMap = containers
        dollarTotal = 0.0
        rmbTotal = 0.0
        surchargeDollar = 0.0
        surchargeRmb = 0.0
        extraRmb = 0.0
        total = 0.0
        for ((_, list) in containers) {
            // An empty list contributes nothing here, although the change button still reports it
            // with new_num 0.
            if (list.isNotEmpty()) {
                val info = list[0]
                val num = list.size
                if (info.priceType == 1) {
                    rmbTotal += (info.price.toDouble() * num)
                } else {
                    dollarTotal += (info.price.toDouble() * num)
                }
            }
        }

        // The !! throws if the detail's info or its exchangeRate is null.
        rmbTotal += (dollarTotal * (detailEntity.info?.exchangeRate!!))
        // The double is rounded half-up to two decimals only for display; the stored totals keep
        // full precision.
        mTvBoxDollarMoney.text = mContext.getString(R.string.dollar) + " : $ " + BigDecimal(dollarTotal).setScale(2, BigDecimal.ROUND_HALF_UP)
        mTvBoxConversionRMBMoney.text = mContext.getString(R.string.conversion_of_rmb) + " : ¥ " + BigDecimal(rmbTotal).setScale(2, BigDecimal.ROUND_HALF_UP)

        // Type 1 extras are a flat amount per order, while type 2 extras are charged per unit for
        // the categories listed in the extra's containers map. Example: a type 2 price of 20 for a
        // category with 3 units adds 60.
        detailEntity.extraPrices?.let { extraPriceEntities ->
            for (extraPriceEntity in extraPriceEntities) {
                if (extraPriceEntity.type == 1) {
                    if (extraPriceEntity.priceType == 1) {
                        extraRmb += extraPriceEntity.price.toDouble()
                    } else {
                        surchargeDollar += extraPriceEntity.price.toDouble()
                    }
                } else if (extraPriceEntity.type == 2) {
                    for ((_, list) in containers) {
                        if (list.isNotEmpty()) {
                            val info = list[0]
                            val num = list.size
                            if (extraPriceEntity.containers.containsKey(info.categoryId)) {
                                // The !! throws if the matching category entry has a null price.
                                val price = extraPriceEntity.containers[info.categoryId]?.price!!
                                if (extraPriceEntity.priceType == 1) {
                                    extraRmb += (price.toDouble() * num)
                                } else {
                                    surchargeDollar += (price.toDouble() * num)
                                }
                            }
                        }
                    }

                }
            }
        }
        // The dollar surcharge rows are shown only for a positive amount; otherwise they are
        // hidden and surchargeRmb keeps its reset value of 0.
        if (surchargeDollar > 0) {
            mTvSurChargeDollarMoney.visibility = View.VISIBLE
            mTvSurChargeConversionRMBMoney.visibility = View.VISIBLE
            mTvSurChargeDollarMoney.text = mContext.getString(R.string.surcharge) + " " + mContext.getString(R.string.dollar) + " : $ " + BigDecimal(surchargeDollar).setScale(2, BigDecimal.ROUND_HALF_UP)
            surchargeRmb = surchargeDollar * detailEntity.info?.exchangeRate!!
            mTvSurChargeConversionRMBMoney.text = mContext.getString(R.string.surcharge) + " " + mContext.getString(R.string.conversion_of_rmb) + " : ¥ " + BigDecimal(surchargeRmb).setScale(2, BigDecimal.ROUND_HALF_UP)
        } else {
            mTvSurChargeDollarMoney.visibility = View.GONE
            mTvSurChargeConversionRMBMoney.visibility = View.GONE
        }
        // RMB surcharges are never converted, so they go straight into total.
        if (extraRmb > 0) {
            mTvSurChargeRMBMoney.visibility = View.VISIBLE
            mTvSurChargeRMBMoney.text = mContext.getString(R.string.surcharge) + " " + mContext.getString(R.string.rmb) + " : ¥ " + BigDecimal(extraRmb).setScale(2, BigDecimal.ROUND_HALF_UP)
        } else {
            mTvSurChargeRMBMoney.visibility = View.GONE
        }
        mTvPaymentType.text = if (orderDetail.isDeposit == 1)  mContext.getString(R.string.payment_type) + " : "+mContext.getString(R.string.pay_deposit)+" ${orderDetail.depositPercent}%" else  mContext.getString(R.string.payment_type) + " : "+mContext.getString(R.string.full_payment)
        total = rmbTotal + surchargeRmb + extraRmb
        // With a deposit, only that percentage of the total is shown. Example: a total of 2000
        // with depositPercent 30 shows 600.00.
        mTvTotalMoney.text = (if (orderDetail.isDeposit == 1) BigDecimal(total * (orderDetail.depositPercent / 100.0)) else BigDecimal(total)).setScale(2, BigDecimal.ROUND_HALF_UP).toString()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_shipping_space_change_order)
        val window = window!!
        val params = window.attributes
        // Makes the dialog the screen width minus 80dp, which leaves about 40dp on each side.
        params.width = context.resources.displayMetrics.widthPixels-DensityUtil.dp2px(mContext,80f)
        window.attributes = params
        setCanceledOnTouchOutside(false)

        mBtnCancel.setOnClickListener {
            dismiss()
        }
        mBtnChange.setOnClickListener {
            dismiss()
            val array = JSONArray()
            for ((id, containers) in containerMap) {
                // An empty list has no entry to read, so the map key is looked up in the detail
                // instead; the !! throws if that id is unknown.
                val entity = if (containers.isEmpty()) findShippingContainer(id)!! else containers[0]
                val obj = JSONObject()
                obj.put("shipping_container_id", entity.id)
                obj.put("category_id", entity.categoryId)
                // num is the count the adapter reports for this container id, while new_num is the
                // current selection size.
                obj.put("num", pageAdapter.getCounts()[entity.id])
                obj.put("new_num", containers.size)
                array.put(obj)
            }
            println(array.toString())
            // Amounts are converted back to dollars with orderDetail.exchangeRate, while
            // refreshPrices converted to RMB with detailEntity.info.exchangeRate. Example: a total
            // of 1950 at rate 6.5 gives a freight of 300.00, and total_fee stays 1950.00.
            listener.onOrderChanged(array.toString(), BigDecimal(rmbTotal / orderDetail.exchangeRate).setScale(2, BigDecimal.ROUND_HALF_UP).toString(), BigDecimal(surchargeDollar + extraRmb / orderDetail.exchangeRate).setScale(2, BigDecimal.ROUND_HALF_UP).toString(), BigDecimal(total / orderDetail.exchangeRate).setScale(2, BigDecimal.ROUND_HALF_UP).toString(), BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).toString())
        }
        // Expands the order's counts: a container with num 2 appears once in selectedList and
        // twice in its list in selectedContainers. Ids not found in the detail and counts of zero
        // are skipped.
        for (price in orderDetail.containerPriceInfo.values) {
            if (price.num > 0) {
                val containerEntity = findShippingContainer(price.id)
                if (containerEntity != null) {
                    selectedList.add(containerEntity)
                    if (!selectedContainers.containsKey(containerEntity.id)) {
                        selectedContainers[containerEntity.id] = ArrayList()
                    }
                    for (i in 0 until price.num) {
                        selectedContainers[containerEntity.id]?.add(containerEntity)
                    }
                }
            }
        }
        // Runs before the adapter is attached, so the totals and containerMap already reflect the
        // original order.
        refreshPrices(selectedContainers)
        initPagerListeners()
        // Keeps every page attached, because the page listener compares positions against
        // childCount, and childCount only matches the page count while no page is detached.
        mVpDisplay.offscreenPageLimit = selectedList.size + 1
        mVpDisplay.adapter = pageAdapter
        mPivIndicator.count = selectedList.size
        mPivIndicator.selection = 0
        mTvRate.text = mContext.getString(R.string.rmb_dollar_rate) + orderDetail.exchangeRate + ":1"
    }

    private fun initPagerListeners() {
        // Forwards touches on the surrounding layout to the pager, so swipes beside the narrow
        // pages still scroll it.
        mLayoutPager.setOnTouchListener { _, event -> mVpDisplay.dispatchTouchEvent(event) }
        mVpDisplay.addOnPageChangeListener(object : android.support.v4.view.ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                if (position == (mVpDisplay.childCount - 1)) {// the last page can't stay selected, step back one
                    mVpDisplay.setCurrentItem(mVpDisplay.childCount - 2)
                } else {
                    // Gives the selected page an orange outline and every other page a gray one,
                    // then moves the indicator to match.
                    val viewPagerCount = mVpDisplay.childCount
                    for (j in 0 until viewPagerCount) {
                        val itemView = mVpDisplay.getChildAt(j)
                        itemView?.findViewById<LinearLayout>(R.id.mLayoutContainer)?.setBackgroundResource(if (j == position) R.drawable.bg_round_white_all_radius_orange_line else R.drawable.bg_round_white_all_radius_gray_line)
                    }
                    mPivIndicator.selection = position
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        mVpDisplay.setPageTransformer(true, object : android.support.v4.view.ViewPager.PageTransformer {
            private val MIN_SCALE = 0.7f
            private val MIN_ALPHA = 0.5f

            // Position 0 is the centered page, and -1 or 1 is one full page to either side; pages
            // farther out keep the minimum scale and alpha. Example: at position 0.5 or -0.5 the
            // scale is 0.85 and the alpha 0.75.
            override fun transformPage(page: View, position: Float) {
                if (position < -1 || position > 1) {
                    page.scaleX = MIN_SCALE
                    page.scaleY = MIN_SCALE
                    page.alpha = MIN_ALPHA
                } else {
                    if (position < 0) {
                        val scaleFactor = 1 + position * (1 - MIN_SCALE)
                        val alpha = 1 + position * (1 - MIN_ALPHA)
                        page.scaleX = scaleFactor
                        page.scaleY = scaleFactor
                        page.alpha = alpha
                    } else {
                        val scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - position)
                        val alpha = MIN_ALPHA + (1 - MIN_ALPHA) * (1 - position)
                        page.scaleX = scaleFactor
                        page.scaleY = scaleFactor
                        page.alpha = alpha
                    }
                }
            }
        })
    }


    /**
     * Receives the JSON array as a string and four amounts rounded to two decimals: buy_fee,
     * charge_fee and freight in dollars, and total_fee in RMB.
     */
    interface ChangeOrderListener {
        fun onOrderChanged(shipping_containers: String, buy_fee: String, charge_fee: String, freight: String, total_fee: String)
    }

}
