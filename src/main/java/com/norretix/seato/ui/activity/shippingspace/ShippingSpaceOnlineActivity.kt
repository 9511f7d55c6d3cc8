/*
 * Shows one shipping-space listing loaded by id, lets the user choose container groups and a
 * payment mode, and submits a booking order. start() puts the id in the intent, and initView()
 * wires the tabbed scroll view and container pager before asking the detail presenter for data.
 * That presenter's callback fills every section and builds the adapters. setContainers() derives
 * the freight, surcharge and total amounts into shared fields, which the payment toggles and
 * onPayClick() then read to build the order. setContainers() and onPayClick() both depend on the
 * detail already being loaded, since they convert with its exchange rate.
 */
package com.norretix.seato.ui.activity.shippingspace

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.LocationContract.LogView
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingCreateOrderView
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingDetailView
import com.norretix.seato.mvp.contract.UserContract.AddFollowView
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.shippingspace.CreateOrderEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DetailEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DetailShippingContainerEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DetailShippingContainerSubTotalEntity
import com.norretix.seato.mvp.presenter.shipping.CreateOrderPresenter
import com.norretix.seato.mvp.presenter.shipping.DetailPresenter
import com.norretix.seato.mvp.presenter.user.AddFollowPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.shippingspace.ShippingSpaceOnlinePageAdapter
import com.norretix.seato.ui.adapter.shippingspace.ShippingSpaceOnlineSubTotalAdapter
import com.norretix.seato.ui.adapter.shippingspace.ShippingSpaceOnlineSurChargeAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import com.norretix.seatodriver.mvp.presenter.location.LogPresenter
import kotlinx.android.synthetic.main.activity_shipping_space_online.*
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal

class ShippingSpaceOnlineActivity : BaseActivity() {

    /**
     * Read lazily from the extra that start() puts in the intent; it is null if the activity is
     * launched without that extra, and is passed as is to loadDetail.
     */
    private val mId by lazy {
        intent.getStringExtra("id")
    }

    /**
     * Lazy, so the container list is captured on first use, which is in the detail callback after
     * detail is assigned; touching it earlier would build the adapter with a null list.
     */
    private val mPageAdapter:ShippingSpaceOnlinePageAdapter by lazy {
        ShippingSpaceOnlinePageAdapter(context,mVpDisplay,detail?.shippingContainers)
    }
    /**
     * Bound to subTotalList itself, so setContainers refills that same list in place and notifies
     * the adapter rather than handing it a new list.
     */
    private val mContainerSubTotalAdapter by lazy {
        ShippingSpaceOnlineSubTotalAdapter(context,subTotalList)
    }
    /**
     * Also lazy on detail; the surcharge list is captured when the detail callback first reads
     * this adapter.
     */
    private val mSurChargeAdapter by lazy {
        ShippingSpaceOnlineSurChargeAdapter(context,detail?.extraPrices)
    }

    /**
     * Null until the detail request succeeds; readers either guard with ?. or dereference with !!,
     * so the !! paths must only run after that success.
     */
    private var detail:DetailEntity? = null
    /**
     * Groups of selected containers. Each list must hold at least one entry, because pricing and
     * the order body read element 0 for price, id and category and use the list size as the count.
     */
    private var containerMap:Map<String, List<DetailShippingContainerEntity>> = LinkedHashMap()
    /**
     * Freight in dollars, summed by setContainers from groups whose priceType is not 1.
     */
    private var dollarTotal = .0
    /**
     * Freight in RMB; after setContainers it also holds dollarTotal converted at the exchange
     * rate, so it is the whole freight in RMB.
     */
    private var rmbTotal = .0
    private var surChargeDollar = .0
    /**
     * RMB value of surChargeDollar. It is set only when surChargeDollar is positive and otherwise
     * keeps the zero from the reset.
     */
    private var surChargeConverted = .0
    private var surChargeRmb = .0
    /**
     * RMB grand total, rmbTotal + surChargeConverted + surChargeRmb, read by both payment toggles
     * and by onPayClick.
     */
    private var totalAmount = .0
    /**
     * One entry per group, built by setContainers from the group's first container and its size;
     * cleared and refilled, never reassigned.
     */
    private val subTotalList: MutableList<DetailShippingContainerSubTotalEntity> = ArrayList()
    /**
     * True means full payment, false means deposit; the detail callback resets it to true and the
     * two toggle handlers flip it.
     */
    private var fullPayment = true

    private val mGetDetailPresenter:DetailPresenter by lazy {
        DetailPresenter()
    }

    private val mCreateOrderPresenter:CreateOrderPresenter by lazy {
        CreateOrderPresenter()
    }

    private val mLogPresenter by lazy {
        LogPresenter()
    }

    private val mAddFollowPresenter by lazy {
        AddFollowPresenter()
    }

    /**
     * Presenters are attached during construction, before any view exists; their callbacks touch
     * views and loadingDialog only when a response arrives, which is after initView has set the
     * layout and started the request.
     */
    init {
        mGetDetailPresenter.attachView(object :ShippingDetailView{
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result:HttpResultEntity<DetailEntity>) {
                detail = result.data
                detail?.apply {
                    // The view is logged as soon as details arrive, keyed by the start and end
                    // port names.
                    mLogPresenter.addLog("view/shipping","${info.startPortName}-${info.endPortName}")
                    mLayoutScroll.visibility = View.VISIBLE
                    // Paying is open only while startAt ≤ currentAt ≤ endAt − 1, and outside that
                    // window the pay button turns grey. With startAt 100 and endAt 200, currentAt
                    // 199 is open and 200 is closed; onPayClick repeats the same test.
                    if (info.startAt > info.currentAt || info.endAt - 1 < info.currentAt){
                        mBtnPay.setBackgroundColor(ContextCompat.getColor(context,R.color.color_999999))
                    } else {
                        mBtnPay.setBackgroundResource(R.drawable.bg_blue_gradual)
                    }
                    Glide.with(activity).load(info.image).into(mIvImage)
                    mTvStart.text = info.startPortName
                    mTvEnd.text = info.endPortName
                    mTvDate.text = "${info.sailDate} ${info.sailWeek}"
                    mTvShipsName.text = info.shipName
                    mTvVoyageNumber.text = info.voyageNumber

                    // The more panel appears only if at least one optional field has text. Each
                    // row below is then shown on its own test, while the remaining-TEU row is
                    // shown whenever the panel is.
                    if (info.startWharf.isNotEmpty() || info.endWharf.isNotEmpty() || info.customsAt.isNotEmpty() ||
                        info.portAt.isNotEmpty() || (info.isTransfer == 1 && info.transferPort.isNotEmpty()) ||
                        info.voyage.isNotEmpty() || info.remark.isNotEmpty()){
                        mLayoutMore.visibility = View.VISIBLE

                        if (info.startWharf.isNotEmpty()){
                            mLayoutLoadingDock.visibility = View.VISIBLE
                            mTvLoadingDock.text = info.startWharf
                        }
                        if (info.endWharf.isNotEmpty()){
                            mLayoutUnloadingDock.visibility = View.VISIBLE
                            mTvUnloadingDock.text = info.endWharf
                        }
                        if (info.customsAt.isNotEmpty()){
                            mLayoutInterceptionTime.visibility = View.VISIBLE
                            mTvInterceptionTime.text = info.customsAt
                        }
                        if (info.portAt.isNotEmpty()){
                            mLayoutPortInterceptionTime.visibility = View.VISIBLE
                            mTvPortInterceptionTime.text = info.portAt
                        }
                        if (info.isTransfer == 1 && info.transferPort.isNotEmpty()){
                            mLayoutTransitPort.visibility = View.VISIBLE
                            mTvTransitPort.text = info.transferPort
                        }
                        if (info.voyage.isNotEmpty()){
                            mLayoutVoyage.visibility = View.VISIBLE
                            mTvVoyage.text = "${info.voyage}${getString(R.string.day)}"
                        }

                        mLayoutRestNumber.visibility = View.VISIBLE
                        mTvRestNumber.text = "${info.restNumber}TEU"

                        if (info.remark.isNotEmpty()){
                            mLayoutOther.visibility = View.VISIBLE
                            mTvOthers.text = info.remark
                        }
                    } else {
                        mLayoutMore.visibility = View.GONE
                    }

                    //容器图片
                    shippingContainers?.let {
                        // A limit above the container count keeps all pages attached, which the
                        // highlight loop in initViewPager relies on when it walks the pager's
                        // children by index.
                        mVpDisplay.offscreenPageLimit = it.size + 1
                        mVpDisplay.adapter = mPageAdapter
                        mPivIndicator.count = it.size
                        mPivIndicator.selection = 0
                    }


                    //运费及其他费
                    mLvContainerSubTotalDisplay.adapter = mContainerSubTotalAdapter
                    // Created here, after detail is assigned, so the lazy adapter sees this
                    // response's extraPrices; the subtotal list stays empty until setContainers
                    // fills it.
                    mLvSurChargeDisplay.adapter = mSurChargeAdapter
                    // The rate is shown as RMB per one dollar, the same factor setContainers
                    // multiplies dollar amounts by.
                    mTvRate.text = "${getString(R.string.rmb_dollar_rate)}${info.exchangeRate}:1"

                    //关于船期
                    mTvContact.text = info.telephone
                    mTvEmail.text = info.email
                    mTvShippingName.text = info.shipName
                    mTvShippingCompany.text = info.companyShipName
                    mTvEstimatedSailingDate.text = "${info.sailDate} ${info.sailWeek}"
                    mTvPortOfLoading.text = info.startPortName
                    mTvPortOfDischarge.text = info.endPortName
                    mTvShippingVoyage.text = "${info.voyage}${getString(R.string.day)}"
                    mTvPrepaid.text = "Freight Prepaid"
                    // The two place fields are editable prefilled defaults; onPayClick sends
                    // whatever they hold, trimmed.
                    mEtPrepaidAt.setText("QING DAO")
                    mEtPlaceOfIssus.setText("QING DAO")
                    mTvDeparture.text = getString(R.string.system_generation)
                    mTvCopiesCount.text = "THREE"

                    //选中全额支付
                    fullPayment = true
                    mTvFullPayment.setBackgroundResource(R.drawable.bg_label_blue)
                    mTvFullPayment.setTextColor(ContextCompat.getColor(context,R.color.white))
                    mTvPayDeposit.setBackgroundResource(R.drawable.bg_label_gray)
                    mTvPayDeposit.setTextColor(ContextCompat.getColor(context,R.color.color_666666))
                    // Each load restores full payment as the selection, and the deposit option is
                    // shown only when isDeposit is 1, so a fresh load never leaves a hidden
                    // deposit choice selected.
                    mTvPayDeposit.text = "${getString(R.string.pay_deposit)}${info.depositPercent}%"
                    mLayoutDeposit.visibility = if (info.isDeposit == 1) View.VISIBLE else View.GONE
                }
            }

            // Both error paths only toast the message and fill no view.
            override fun showError(msg:String, code:Int) {
                ToastUtil.showToast(this@ShippingSpaceOnlineActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<DetailEntity>) {
                ToastUtil.showToast(this@ShippingSpaceOnlineActivity,result.msg)
            }

        })

        mCreateOrderPresenter.attachView(object :ShippingCreateOrderView{
            override fun showLoading() {
                loadingDialog.show()
            }

            // On success the confirmation screen opens with the new order id and this screen
            // finishes, so back does not return to a submitted form; a null data payload does
            // nothing.
            override fun onSuccess(result: HttpResultEntity<CreateOrderEntity>) {
                result.data?.let {
                    ShippingSpaceOnlinePayConfirmActivity.start(activity,it.orderId)
                    finish()
                }
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ShippingSpaceOnlineActivity,msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<CreateOrderEntity>) {
                ToastUtil.showToast(this@ShippingSpaceOnlineActivity,result.msg)
            }

        })

        // Logging is fire-and-forget: every callback is empty, so a log call shows no dialog or
        // toast.
        mLogPresenter.attachView(object : LogView {
            override fun showLoading() { }

            override fun onSuccess(result:HttpResultEntity<String>) { }

            override fun showError(msg: String, code: Int) { }

            override fun hideLoading() { }

            override fun onFailure(result:HttpResultEntity<String>) { }

        })

        mAddFollowPresenter.attachView(object :AddFollowView{
            override fun showLoading() {
                loadingDialog.show()
            }

            // Following only shows a toast; no state in this screen changes.
            override fun onSuccess(result:HttpResultEntity<String>) {
                ToastUtil.showToast(context,context.getString(R.string.add_follow_success))
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(context,msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result:HttpResultEntity<String>) {
                ToastUtil.showToast(context,result.msg)
                when(result.code){

                }
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_shipping_space_online
    }

    override fun initView() {
        // Highlights the tab for the section in view. The first test is equivalent to the viewport
        // bottom (scrollY + height) passing the freight section's top, so that tab lights up as
        // soon as the section appears even if it can never reach the top. With top 1200, height
        // 400, viewport 800 and scrollY 500: 1600 − 1300 = 300 < 400, so the freight tab is
        // chosen. Otherwise each section's top is compared with scrollY.
        mLayoutScroll.setOnScrollChangeListener { v:NestedScrollView?, scrollX:Int, scrollY:Int, oldScrollX:Int, oldScrollY:Int ->
            if (mLayoutFreightAndOthers.bottom - (v!!.height + scrollY) < mLayoutFreightAndOthers.height){
                selectTab(mTvTabFreightOther)
            } else {
                if (scrollY < mLayoutTransportationDetail.top){
                    selectTab(mTvTabShippingSpace)
                } else if (scrollY < mLayoutParticularsOfCargo.top){
                    selectTab(mTvTabTransport)
                } else if (scrollY < mLayoutFreightAndOthers.top){
                    selectTab(mTvTabGoods)
                } else {
                    selectTab(mTvTabFreightOther)
                }
            }
        }

        // The first tab is highlighted before any scroll event arrives.
        selectTab(mTvTabShippingSpace)
        //最下面的大图
        initViewPager()

        //set up subTotal display list
        RecyclerViewUtil.initRecyclerView(mLvContainerSubTotalDisplay)
        (mLvContainerSubTotalDisplay.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        //set up sur charge display list
        RecyclerViewUtil.initRecyclerView(mLvSurChargeDisplay)
        (mLvSurChargeDisplay.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // The request is sent last, after all views and listeners are set up, because its callback
        // writes into them.
        mGetDetailPresenter.loadDetail(mId)
    }

    /**
     * Compares by reference against the four tab views. The match gets bold orange text and the
     * rest plain grey; a view outside the four leaves all of them plain.
     */
    fun selectTab(textView: TextView){
        arrayOf(mTvTabShippingSpace,mTvTabTransport,mTvTabGoods,mTvTabFreightOther).forEach {
            it.apply {
                if(this == textView){
                    paint.isFakeBoldText = true
                    setTextColor(ContextCompat.getColor(context, R.color.orange))
                } else {
                    paint.isFakeBoldText = false
                    setTextColor(ContextCompat.getColor(context,R.color.color_999999))
                }
            }
        }
    }

    /**
     * Recomputes every amount from scratch for a new container selection; an empty map hides the
     * detail and bottom bars and leaves the previous amounts untouched. At rate 6.5, a dollar
     * group of 3 at 100 and an RMB group of 1 at 500 give dollarTotal 300 and rmbTotal 500 + 300 ×
     * 6.5 = 2450. A whole-order RMB surcharge of 50 plus a per-container dollar surcharge of 10 on
     * the first group give surChargeRmb 50, surChargeDollar 30, surChargeConverted 195 and
     * totalAmount 2695.
     */
    fun setContainers(containers:Map<String, List<DetailShippingContainerEntity>>){
        containerMap = containers
        if (containerMap.isEmpty()){
            mLayoutDetail.visibility = View.GONE
            mLayoutBottom.visibility = View.GONE
        } else {
            mLayoutDetail.visibility = View.VISIBLE
            mLayoutBottom.visibility = View.VISIBLE

            // All sums are reset first; without this a second call would add onto the previous
            // selection.
            subTotalList.clear()
            dollarTotal = .0
            rmbTotal = .0
            surChargeDollar = .0
            surChargeConverted = .0
            surChargeRmb = .0
            totalAmount = .0
            containerMap.forEach {
                // The first entry's price applies to the whole group and is multiplied by the
                // group size; priceType 1 accumulates into RMB, any other value into dollars.
                val container = it.value[0]
                val num = it.value.size
                if (container.priceType == 1){
                    rmbTotal += container.price.toDouble() * num
                } else {
                    dollarTotal += container.price.toDouble() * num
                }

                val subTotalEntity = DetailShippingContainerSubTotalEntity(container,num)
                subTotalList.add(subTotalEntity)
            }

            mContainerSubTotalAdapter.notifyDataSetChanged()
            // Runs after the loop, so the final dollar sum is converted once and folded into
            // rmbTotal.
            rmbTotal += dollarTotal * detail!!.info.exchangeRate
            // Amounts are displayed rounded half-up to two places, while the doubles keep full
            // precision for later sums.
            mTvBoxDollarMoney.text = "${getString(R.string.dollar)} : $ ${BigDecimal(dollarTotal).setScale(2, BigDecimal.ROUND_HALF_UP)}"
            mTvBoxConversionRMBMoney.text = "${getString(R.string.conversion_of_rmb)} : ¥ ${BigDecimal(rmbTotal).setScale(2, BigDecimal.ROUND_HALF_UP)}"

            //附加费
            detail?.extraPrices?.let {
                for (extra in it){
                    when(extra.type){
                        1 -> {
                            //整体
                            if (extra.priceType == 1){
                                surChargeRmb += extra.price.toDouble()
                            } else {
                                surChargeDollar += extra.price.toDouble()
                            }
                        }
                        // For each group whose categoryId appears in the charge's containers map,
                        // that entry's price times the group size is added; groups without an
                        // entry add nothing.
                        2 -> {
                            //每个柜子
                            containerMap.forEach {
                                val container = it.value[0]
                                val num = it.value.size
                                if (extra.containers.containsKey(container.categoryId)){
                                    val extraContainer = extra.containers[container.categoryId]
                                    // The price must be present for a listed category, since a
                                    // null here throws.
                                    val price = extraContainer?.price!!.toDouble() * num
                                    if (extra.priceType == 1){
                                        surChargeRmb += price
                                    } else {
                                        surChargeDollar += price
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (surChargeDollar > 0){
                mTvSurChargeDollarMoney.visibility = View.VISIBLE
                mTvSurChargeConversionRMBMoney.visibility = View.VISIBLE
                mTvSurChargeDollarMoney.text = "${getString(R.string.surcharge)} ${getString(R.string.dollar)} : $ ${BigDecimal(surChargeDollar).setScale(2, BigDecimal.ROUND_HALF_UP)}"
                // Computed only when there is a dollar surcharge; otherwise surChargeConverted
                // stays 0 and the total still adds up.
                surChargeConverted = surChargeDollar * detail!!.info.exchangeRate
                mTvSurChargeConversionRMBMoney.text = "${getString(R.string.surcharge)} ${getString(R.string.conversion_of_rmb)} : ¥ ${BigDecimal(surChargeConverted).setScale(2, BigDecimal.ROUND_HALF_UP)}"
            } else {
                mTvSurChargeDollarMoney.visibility = View.GONE
                mTvSurChargeConversionRMBMoney.visibility = View.GONE
            }

            if (surChargeRmb > 0){
                mTvSurChargeRMBMoney.visibility = View.VISIBLE
                mTvSurChargeRMBMoney.text = "${getString(R.string.surcharge)} ${getString(R.string.rmb)} : ¥ ${BigDecimal(surChargeRmb).setScale(2, BigDecimal.ROUND_HALF_UP)}"
            } else {
                mTvSurChargeRMBMoney.visibility = View.GONE
            }

            totalAmount = rmbTotal + surChargeConverted + surChargeRmb
            mTvTotalMoney.text = BigDecimal(totalAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            // Deposit mode shows totalAmount × depositPercent / 100; with 2695 and 30 that is
            // 808.50.
            mTvTotal.text = if (fullPayment) BigDecimal(totalAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            else BigDecimal(totalAmount * (detail!!.info.depositPercent / 100.00)).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        }
    }

    fun onBackClick(v:View){
        finish()
    }

    /**
     * Does nothing until details have loaded, since info.id comes from them.
     */
    fun onFollowClick(v:View){
        detail?.apply {
            mAddFollowPresenter.addFollow(info.id,1)
        }
    }

    /**
     * Each tab tap jumps to its section's top, and the scroll listener then re-highlights the
     * matching tab.
     */
    fun onTabShippingSpaceClick(v:View){
        mLayoutScroll.scrollTo(0,0)
    }

    fun onTabTransportClick(v:View){
        mLayoutScroll.scrollTo(0,mLayoutTransportationDetail.top)
    }

    fun onTabGoodsClick(v:View){
        mLayoutScroll.scrollTo(0,mLayoutParticularsOfCargo.top)
    }

    fun onTabFreightOtherClick(v:View){
        mLayoutScroll.scrollTo(0,mLayoutFreightAndOthers.top)
    }

    /**
     * Toggles only the remark row, switching the label and arrow between more/down and retract/up.
     */
    fun onMoreClick(v:View){
        if (mLayoutOther.visibility == View.VISIBLE){
            mTvMore.text = getString(R.string.more)
            mIvMore.setImageResource(R.drawable.ic_more_orange_down)
            mLayoutOther.visibility = View.GONE
        } else {
            mTvMore.text = getString(R.string.retract)
            mIvMore.setImageResource(R.drawable.ic_more_orange_up)
            mLayoutOther.visibility = View.VISIBLE
        }
    }

    /**
     * Acts only on an actual change. Because fullPayment was just set, the text always takes the
     * full-amount branch, and then the label styles swap.
     */
    fun onFullPaymentClick(v:View){
        if(!fullPayment){
            fullPayment = true
            mTvTotal.text = if (fullPayment) BigDecimal(totalAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            else BigDecimal(totalAmount * (detail!!.info.depositPercent / 100.00)).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            mTvFullPayment.setBackgroundResource(R.drawable.bg_label_blue)
            mTvFullPayment.setTextColor(ContextCompat.getColor(context,R.color.white))
            mTvPayDeposit.setBackgroundResource(R.drawable.bg_label_gray)
            mTvPayDeposit.setTextColor(ContextCompat.getColor(context,R.color.color_666666))
        }
    }

    /**
     * The reverse of onFullPaymentClick: it switches to deposit, shows totalAmount ×
     * depositPercent / 100, and swaps the label styles.
     */
    fun onPayDepositClick(v:View){
        if (fullPayment){
            fullPayment = false
            mTvTotal.text = if (fullPayment) BigDecimal(totalAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            else BigDecimal(totalAmount * (detail!!.info.depositPercent / 100.00)).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            mTvFullPayment.setBackgroundResource(R.drawable.bg_label_gray)
            mTvFullPayment.setTextColor(ContextCompat.getColor(context,R.color.color_666666))
            mTvPayDeposit.setBackgroundResource(R.drawable.bg_label_blue)
            mTvPayDeposit.setTextColor(ContextCompat.getColor(context,R.color.white))
        }
    }

    /**
     * The tap is logged whatever happens; outside the sale window, which uses the same test as the
     * detail callback, no order is created.
     */
    fun onPayClick(v:View){
        detail?.apply {
            mLogPresenter.addLog("order/shipping","${info.startPortName}-${info.endPortName}")

            if (info.startAt > info.currentAt || info.endAt - 1 < info.currentAt){

            } else {
                //初始化detailContainers字段
                val detailContainers = JSONArray()
                // One JSON object per group, carrying the first entry's id and category and the
                // group size as num.
                containerMap.forEach {
                    val detailContainer = JSONObject()
                    val container = it.value[0]
                    detailContainer.put("shipping_container_id",container.id)
                    detailContainer.put("category_id",container.categoryId)
                    detailContainer.put("num",it.value.size)

                    detailContainers.put(detailContainer)
                }

                // Full payment sends payType 2 and a deposit of "0.00". Deposit mode sends 1 and
                // the deposit converted to dollars; with total 2695, 30% and rate 6.5 that is
                // 808.5 / 6.5 = 124.38.
                val payType = if (fullPayment) 2 else 1
                val depositDollar:String = if (payType == 1){
                    BigDecimal(totalAmount * (info.depositPercent / 100.00) / info.exchangeRate).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                } else {
                    "0.00"
                }
                // Each dollar figure divides an RMB amount by the rate, so the rate must be
                // nonzero: a zero divisor yields an infinite double, which the BigDecimal
                // constructor rejects by throwing. totalDollar covers the whole freight because
                // rmbTotal already includes converted dollar freight.
                val totalDollar = BigDecimal(rmbTotal / info.exchangeRate).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                // pdchDollar is every surcharge in dollars: the dollar part as is plus the RMB
                // part divided by the rate.
                val pdchDollar = BigDecimal(surChargeDollar + surChargeRmb / info.exchangeRate).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                val orderTotalDollar = BigDecimal(totalAmount / info.exchangeRate).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                // orderTotalRmb is totalAmount rounded. In the call below, a blank marks field is
                // sent as "N/M" and every other form field is sent trimmed, even when empty.
                val orderTotalRmb = BigDecimal(totalAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                //去除头尾空格
                val marks = mEtMarks.text.toString().trim()

                //去除头尾空格
                mCreateOrderPresenter.createOrder(info.id,info.exchangeRate,detailContainers.toString(),payType,depositDollar,totalDollar,
                pdchDollar,orderTotalDollar,orderTotalRmb,1,mEtShipper.text.toString().trim(),mEtConsignee.text.toString().trim(),
                mEtNotifyParty.text.toString().trim(),mEtPreCarriageBy.text.toString().trim(),mEtPlaceOfReceipt.text.toString().trim(),
                mEtPlaceOfDelivery.text.toString().trim(),mEtDestination.text.toString().trim(),mEtContainer.text.toString().trim(),
                mEtSealNo.text.toString().trim(),if(marks.isBlank()) "N/M" else marks,mEtNumberOfBoxes.text.toString().trim()
                ,mEtGoods.text.toString().trim(),mEtGrossWeight.text.toString().trim(),mEtMeasurement.text.toString().trim()
                ,mEtNumberOfPackages.text.toString().trim(),mEtPrepaidAt.text.toString().trim(),mEtPlaceOfIssus.text.toString().trim()
                ,mTvCopiesCount.text.toString().trim())
            }
        }
    }

    /**
     * Detaches all four presenters attached in init, after super.onDestroy().
     */
    override fun onDestroy() {
        super.onDestroy()
        mGetDetailPresenter.detachView()
        mCreateOrderPresenter.detachView()
        mLogPresenter.detachView()
        mAddFollowPresenter.detachView()
    }

    private fun initViewPager(){
        // Touches on the surrounding layout are forwarded to the pager, so a swipe beside the
        // visible page still pages it.
        mLayoutPager.setOnTouchListener { view, motionEvent ->
            mVpDisplay.dispatchTouchEvent(motionEvent)
        }
        mVpDisplay.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) { }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            // Selecting the last child page snaps back to the one before it. Any other selection
            // outlines that page in orange and the rest in grey, then moves the indicator; child
            // index is taken as page position.
            override fun onPageSelected(position: Int) {
                if(position == mVpDisplay.childCount - 1){
                    mVpDisplay.currentItem = mVpDisplay.childCount - 2
                } else{
                    (0 until mVpDisplay.childCount).forEach {
                        mVpDisplay.getChildAt(it)?.apply {
                            findViewById<LinearLayout>(R.id.mLayoutContainer).setBackgroundResource(
                                    if(it == position) R.drawable.bg_round_white_all_radius_orange_line
                                    else R.drawable.bg_round_white_all_radius_gray_line)
                        }
                    }
                    mPivIndicator.selection = position
                }
            }
        })
        // Pages within one step of centre scale and fade linearly, reaching scale 0.7 and alpha
        // 0.5 at ±1 and staying there beyond. At ±0.5 the scale is 0.85 and the alpha 0.75 on
        // either side; the true argument makes the pager draw its pages in reverse order.
        mVpDisplay.setPageTransformer(true, object : ViewPager.PageTransformer {
            private val MIN_SCALE = 0.7f
            private val MIN_ALPHA = 0.5f
            override fun transformPage(page: View, position: Float) {
                if (position < -1 || position > 1) {
                    page.scaleX = MIN_SCALE
                    page.scaleY = MIN_SCALE
                    page.alpha = MIN_ALPHA
                } else if (position < 0) { // [-1,0]
                    val scaleFactor = (1 - MIN_SCALE) * position + 1
                    // Set alpha to [MIN_ALPHA,1]
                    val alphaFactor = 1 + (1 - MIN_ALPHA) * position
                    page.scaleX = scaleFactor
                    page.scaleY = scaleFactor
                    page.alpha = alphaFactor
                } else { // [0,1]
                    val scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - position)
                    // Set alpha to [MIN_ALPHA,1]
                    val alphaFactor = MIN_ALPHA + (1 - MIN_ALPHA) * (1 - position)
                    page.scaleX = scaleFactor
                    page.scaleY = scaleFactor
                    page.alpha = alphaFactor
                }
            }
        })
    }

    companion object {
        /**
         * Launch entry point; the id goes into the extra that mId reads.
         */
        fun start(activity:AppCompatActivity,id:String){
            activity.startActivity(Intent(activity,ShippingSpaceOnlineActivity::class.java)
                    .putExtra("id",id))
        }
    }

}
