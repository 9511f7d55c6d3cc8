/*
 * Drives the payment screen for one shipping-space order, from loading its prices to confirming
 * the payment and offering a follow-up truck booking. Loading is a chain: initView requests the
 * order detail, its success requests the sailing detail, and the sailing request's hideLoading
 * requests the user's info, each filling views and shared fields. onPayClick reads the selected
 * layout to pick balance, WeChat or Alipay, and sends the deposit or full amount, the chosen
 * red-package ids and any financial-payment id. Balance and Alipay results come back through
 * presenter callbacks, while WeChat results arrive as a WxPayEvent. Every success path ends in
 * showContainerTruckDialog.
 */
package com.norretix.seato.ui.activity.shippingspace

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SimpleItemAnimator
import android.view.View

import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelpay.PayReq
import com.norretix.seato.R
import com.norretix.seato.event.WxPayEvent
import com.norretix.seato.manager.AppManager
import com.norretix.seato.mvp.contract.LocationContract
import com.norretix.seato.mvp.contract.ShippingSpaceContract
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.FinancialPaymentEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.RedPackageEntity
import com.norretix.seato.mvp.model.entity.UserInfoEntity
import com.norretix.seato.mvp.model.entity.WxPayEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DetailEntity
import com.norretix.seato.mvp.model.entity.shippingspace.OrderDetailEntity
import com.norretix.seato.mvp.presenter.shippingspace.BalancePayPresenter
import com.norretix.seato.mvp.presenter.shipping.DetailPresenter
import com.norretix.seato.mvp.presenter.shipping.OrderDetailPresenter
import com.norretix.seato.mvp.presenter.user.AlipayPresenter
import com.norretix.seato.mvp.presenter.user.AlipayResultPresenter
import com.norretix.seato.mvp.presenter.user.GetInfoPresenter
import com.norretix.seato.mvp.presenter.user.WxpayPresenter
import com.norretix.seato.ui.activity.FinancialPaymentActivity
import com.norretix.seato.ui.activity.RedPackageActivity
import com.norretix.seato.ui.activity.SetPayPasswordActivity
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckActivity
import com.norretix.seato.ui.adapter.shippingspace.ShippingSpaceOnlineSurChargeAdapter
import com.norretix.seato.ui.adapter.shippingspace.ShippingSpaceOrderDetailSubTotalAdapter
import com.norretix.seato.ui.dialog.CustomDialog
import com.norretix.seato.ui.dialog.PayPasswordDialog
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import com.norretix.seatodriver.mvp.presenter.location.LogPresenter

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_shipping_space_online_pay_confirm.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 船期的订单支付
 */

class ShippingSpaceOnlinePayConfirmActivity : BaseActivity() {

    /**
     * Read lazily from the extra that Starter.start puts on the intent; first used by initView's
     * order request.
     */
    private val orderId by lazy { intent.getStringExtra("orderId") }
    /**
     * Sailing detail from detailPresenter; stays null until the second request of the load chain
     * succeeds.
     */
    private var detailEntity: DetailEntity? = null
    /**
     * Order detail set by the first request; onPayClick and showContainerTruckDialog do nothing
     * while it is null.
     */
    private var orderDetailEntity: OrderDetailEntity? = null
    /**
     * Chosen under request code 1; a deposit order cannot be paid until it is set.
     */
    private var financialPaymentEntity: FinancialPaymentEntity? = null
    /**
     * User info from the last request of the load chain; its balance and isSetPayPassword gate the
     * balance option.
     */
    private var userInfoEntity: UserInfoEntity? = null
    /**
     * The presenters are created lazily, but the init block attaches a view to each, so all of
     * them exist once the activity is constructed.
     */
    private val orderDetailPresenter by lazy { OrderDetailPresenter() }
    private val detailPresenter by lazy { DetailPresenter() }
    private val infoPresenter by lazy { GetInfoPresenter() }
    private val balancePayPresenter by lazy { BalancePayPresenter() }
    private val alipayPresenter by lazy { AlipayPresenter() }
    private val alipayResultPresenter by lazy { AlipayResultPresenter() }
    private val wxpayPresenter by lazy { WxpayPresenter() }
    private val logPresenter by lazy { LogPresenter() }

    /**
     * Red packages returned under request code 2, replaced as a whole on each result; onPayClick
     * joins their ids and subtracts their prices.
     */
    private var redPackages: MutableList<RedPackageEntity> = arrayListOf()

    override fun getLayoutId(): Int = R.layout.activity_shipping_space_online_pay_confirm

    /**
     * Only the order request starts here; the sailing and user-info requests are chained from the
     * callbacks in init.
     */
    override fun initView() {
        // Turning off change animations stops updated rows from cross-fading; the cast assumes the
        // list keeps a SimpleItemAnimator.
        RecyclerViewUtil.initRecyclerView(mLvBoxSubTotalDisplay)
        (mLvBoxSubTotalDisplay.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        RecyclerViewUtil.initRecyclerView(mLvSurChargeDisplay)
        (mLvSurChargeDisplay.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        orderDetailPresenter.loadOrderDetail(orderId)

    }

    /**
     * Request codes: 0 returns from setting a pay password, 1 from choosing a financial payment, 2
     * from choosing red packages.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The password was set just now, so the cached flag is updated locally and the payment
        // resumes; onPayClick ignores its View argument, so a fresh View is passed.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            userInfoEntity?.isSetPayPassword = 1
            onPayClick(View(context))
        }

        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            financialPaymentEntity = data.getSerializableExtra("financialPayment") as FinancialPaymentEntity
            financialPaymentEntity?.let {
                mTvFinancialPayment.text = it.name
            }

        }

        // Example: packages priced 5 and 3.5 give packageMoney 8.5, shown as "8.50"; a zero total
        // clears the text.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            redPackages = data.getSerializableExtra("choose") as MutableList<RedPackageEntity>
            var packageMoney = 0.0
            redPackages.forEach {
                packageMoney += it.price.toDouble()
            }
            mTvRedPackage.text = if (packageMoney > 0.0) BigDecimal(packageMoney).setScale(2, BigDecimal.ROUND_HALF_UP).toString() else ""
            userInfoEntity?.apply {
                orderDetailEntity?.apply {
                    // Deposit orders owe totalPriceRMB × depositPercent / 100: 1000 at 30 gives
                    // 300. With packages worth 8.5 the balance must reach 291.5 for the balance
                    // icon to show.
                    val shouldPayMoney = if (isDeposit == 1) totalPriceRMB.toDouble() * (depositPercent / 100.0) else totalPriceRMB.toDouble()
                    mIvBalance.visibility = if (balance.toDouble() >= (shouldPayMoney - packageMoney)) View.VISIBLE else View.GONE
                }

            }
        }
    }

    /**
     * Ends the screen without any further step.
     */
    fun onBackClick(v: View) {
        finish()
    }


    /**
     * The balance option can only be selected while its icon is visible, that is while the balance
     * covers the amount owed.
     */
    fun onBalancePayClick(v: View) {
        if (mIvBalance.visibility == View.VISIBLE) {
            mLayoutBalance.isSelected = true
            mLayoutWx.isSelected = false
            mLayoutZfb.isSelected = false
        }
    }

    /**
     * Detaching every presenter keeps late network callbacks from reaching the views of a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        orderDetailPresenter.detachView()
        detailPresenter.detachView()
        infoPresenter.detachView()
        balancePayPresenter.detachView()
        alipayPresenter.detachView()
        alipayResultPresenter.detachView()
        wxpayPresenter.detachView()
        logPresenter.detachView()
    }

    /**
     * Opens the chooser under request code 1; its pick is handled in onActivityResult.
     */
    fun onFinancePayClick(v: View) {
        FinancialPaymentActivity.startForChoose(activity, 1)
    }

    /**
     * Toggles the extra sailing rows and swaps the label and arrow to match; the sailing callback
     * may already have shown this layout when a remark exists.
     */
    fun onMoreClick(v: View) {
        if (mLayoutOther.visibility == View.VISIBLE) {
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
     * The exchange-rate text shares the detail layout's visibility, so it shows only while the
     * price breakdown is expanded.
     */
    fun onOpenClick(v: View) {
        if (mLayoutDetail.visibility == View.VISIBLE) {

            mIvOpen.setImageResource(R.drawable.ic_more_orange_down)
            mLayoutDetail.visibility = View.GONE

        } else {

            mIvOpen.setImageResource(R.drawable.ic_more_orange_up)
            mLayoutDetail.visibility = View.VISIBLE
        }
        mTvRate.visibility = mLayoutDetail.visibility

    }

    /**
     * Whole payment step; nothing happens until the order detail has loaded, and nothing is sent
     * if no method layout is selected.
     */
    fun onPayClick(v: View) {
        orderDetailEntity?.apply {

            // Logs the route as "start-end" port names; either name reads as null if the sailing
            // detail has not loaded.
            logPresenter.addLog("pay/shipping", "${detailEntity?.info?.startPortName}-${detailEntity?.info?.endPortName}")

            // Same formula as the total shown on screen, rounded half-up to 2 places: 1234.5 at a
            // 30 percent deposit gives "370.35".
            val shouldPayMoney = (if (isDeposit == 1) BigDecimal(totalPriceRMB).multiply(BigDecimal.valueOf(depositPercent / 100.0)) else BigDecimal(totalPriceRMB.toDouble())).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            var realPayMoney = shouldPayMoney.toDouble()
            // Red-package ids are joined by underscores, and each package's price is subtracted
            // from realPayMoney: ids a and b build "a_b_", trimmed to "a_b" below.
            val ids = StringBuffer()
            redPackages.forEach {
                ids.append(it.id).append("_")
                realPayMoney -= it.price.toDouble()
            }
            // Drops only the trailing separator; with no packages the id string stays empty.
            if (ids.isNotEmpty()) ids.deleteCharAt(ids.length - 1)

            // A deposit order must carry a financial payment, so the chooser opens and this click
            // is abandoned; the user taps pay again after choosing.
            if (isDeposit == 1 && financialPaymentEntity == null) {
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, getString(R.string.please_selected_financial_payment))
                FinancialPaymentActivity.startForChoose(activity, 1)
                return
            }

            // Deposit orders send the chosen payment's id; full payments send an empty value.
            val financialPaymentId = if (isDeposit == 1) financialPaymentEntity?.id ?: throw NullPointerException() else ""

            // The selected layout decides the method; onBalancePayClick, onWxPayClick and
            // onZfbPayClick keep exactly one selected.
            if (mLayoutBalance.isSelected) {

                // Without a pay password the user is sent to set one under request code 0, which
                // resumes this method. If user info has not loaded yet, the password dialog opens
                // directly.
                if (userInfoEntity != null && userInfoEntity?.isSetPayPassword != 1) {
                    ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, getString(R.string.please_set_pay_password))
                    SetPayPasswordActivity.startForResult(activity, 0)
                } else {

                    PayPasswordDialog(context, object : PayPasswordDialog.OnPasswordListener {
                        override fun onPasswordEntered(dialog: PayPasswordDialog, password: String) {
                            dialog.dismiss()
                            // this@apply picks the order entity's orderId, not the activity's
                            // property of the same name. The balance call sends shouldPayMoney and
                            // the package ids, but not realPayMoney.
                            balancePayPresenter.submitPayment(this@apply.orderId, shouldPayMoney, ids.toString(), financialPaymentId, password)
                        }
                    }).show()

                }

            } else if (mLayoutWx.isSelected) {
                // The WeChat API instance is shared through AppManager; without the app installed
                // no request is made.
                if (!AppManager.getInstance().mWxApi.isWXAppInstalled) {
                    ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, getString(R.string.no_install_wx))
                    return
                }

                // Inside apply, this is the order entity. Both the amount before packages and the
                // rounded amount after them are sent; the reply is handled by the WxPayView
                // callback below.
                wxpayPresenter.payWx(this.orderId, 1, shouldPayMoney, BigDecimal(realPayMoney).setScale(2, BigDecimal.ROUND_HALF_UP).toString(), ids.toString(), financialPaymentId)
            } else if (mLayoutZfb.isSelected) {
                // Same arguments as the WeChat call; the returned order string is handled by the
                // AlipayView callback below.
                alipayPresenter.pay(this.orderId, 1, shouldPayMoney, BigDecimal(realPayMoney).setScale(2, BigDecimal.ROUND_HALF_UP).toString(), ids.toString(), financialPaymentId)
            }
        }
    }

    /**
     * Passes the current picks so the chooser can show them; the new list returns under request
     * code 2.
     */
    fun onRedPackageClick(v: View) {
        RedPackageActivity.startForResult(activity, redPackages, 2)
    }

    /**
     * Delivered on the main thread. It dismisses the loading dialog shown when the WeChat request
     * was sent. Code 0 leads to the success dialog, 1 to a failure toast, and any other code only
     * closes the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPay(event: WxPayEvent) {
        loadingDialog.dismiss()
        when (event.code) {
            0 -> showContainerTruckDialog()
            1 -> {
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, getString(R.string.pay_fail))
            }
        }
    }

    /**
     * Selecting WeChat clears the other two options so only one layout is selected at a time.
     */
    fun onWxPayClick(v: View) {
        mLayoutBalance.isSelected = false
        mLayoutWx.isSelected = true
        mLayoutZfb.isSelected = false
    }

    /**
     * Selecting Alipay clears the other two options in the same way.
     */
    fun onZfbPayClick(v: View) {
        mLayoutBalance.isSelected = false
        mLayoutWx.isSelected = false
        mLayoutZfb.isSelected = true
    }


    // Receives the Alipay SDK result posted from the payment thread
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            // what = 1 is set by the Alipay thread in the AlipayView callback; the loading dialog
            // opened by that request closes here.
            1 -> {
                loadingDialog.dismiss()
                val payResult = msg.obj as Map<String, String>
                val resultStatus = payResult["resultStatus"]
                val resultInfo = payResult["result"]
                // Appending an empty string turns the nullable memo into a String for the log
                // line.
                val memo = payResult["memo"] + ""
                val pay_info_format = "%1\$s" + "  " + "%2\$s" + "  " + "%3\$s"
                val tips = String.format(pay_info_format, resultStatus, resultInfo, memo)
                println(tips)
                // Only "9000" parses a result and goes on to the server; the other listed codes
                // and any unknown code end with a toast.
                when (resultStatus) {
                    "9000" -> {
                        // resultInfo is parsed as JSON: order number, code, amount and app id come
                        // from the nested response object, and sign and sign_type from the top
                        // level. All of them are forwarded for server-side confirmation.
                        val `object` = JSONObject(resultInfo)
                        val alipayObject = `object`.optJSONObject("alipay_trade_app_pay_response")
                        val outTradeNo = alipayObject.get("out_trade_no").toString()
                        val code = alipayObject.get("code").toString()
                        val totalAmount = alipayObject.get("total_amount").toString()
                        val sign = `object`.get("sign").toString()
                        val signType = `object`.get("sign_type").toString()
                        val appId = alipayObject.get("app_id").toString()
                        // resultStatus matched "9000", so the non-null assertion holds here.
                        alipayResultPresenter.submitResult(resultStatus!!, outTradeNo, code, totalAmount, sign, signType, appId)
                    }
                    "8000" -> ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, "正在处理中,支付结果未知,请查看订单的支付状态")
                    "4000" -> ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, "订单支付失败")
                    "5000" -> ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, "重复请求")
                    "6001" -> ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, "用户取消")
                    "6002" -> ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, "网络连接出错")
                    "6004" -> ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, "支付结果未知,请查看订单的支付状态")
                    else -> {
                        ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, getString(R.string.pay_fail))
                    }
                }
            }

            else -> {
            }
        }
        // Returning false lets the Handler's own handleMessage run as well; the base Handler does
        // nothing with it.
        false
    })

    /**
     * A paid order is offered a container truck, or else its order list. A deposit order with a
     * financial payment first says that the payer was notified. Both dialogs are non-cancelable, so
     * the user must choose a path. Both paths call finishAffinity to clear this payment flow from
     * the back stack.
     */
    private fun showContainerTruckDialog() {
        orderDetailEntity?.apply {
            // Built as a lambda so it can run at once or after the financial-payment notice is
            // confirmed.
            val showTruckDialog = {
                CustomDialog(context)
                        .configure(content = getString(R.string.pay_success_is_use_container_truck), left = getString(R.string.cancel), right = getString(R.string.go_container_truck), leftListener = View.OnClickListener {
                            // Cancel leads to the user's order list; finishAffinity then closes
                            // this task's activities beneath it.
                            ShippingSpaceMyOrderActivity.start(activity)
                            finishAffinity()
                        }, rightListener = View.OnClickListener {
                            // Reads the sailing detail with non-null assertions, so it relies on
                            // the second load request having succeeded.
                            ContainerTruckActivity.start(activity, orderDetailEntity!!.id, detailEntity!!.info.startPortName,
                                    detailEntity!!.info.endPortName, detailEntity!!.info.sailDate, detailEntity!!.info.sailWeek)
                            finishAffinity()
                        })
                        .also {
                            it.setCancelable(false)
                            it.setCanceledOnTouchOutside(false)
                        }
                        .show()
            }
            // The notice is shown only for deposit orders that carry a financial payment; its
            // confirm button then opens the truck dialog.
            if (isDeposit == 1 && financialPaymentEntity != null) {
                CustomDialog(context)
                        .configure(content = getString(R.string.pay_success_is_use_container_truck_financial_pay), right = getString(R.string.confirm), rightListener = View.OnClickListener {
                            showTruckDialog()
                        }, title = "", leftVisible = false, lineVisible = false)
                        .also {
                            it.setCancelable(false)
                            it.setCanceledOnTouchOutside(false)
                        }
                        .show()
            } else {
                showTruckDialog()
            }
        }
    }

    /**
     * The only way to open the screen shown here; it supplies the orderId extra this activity
     * reads.
     */
    companion object Starter {
        fun start(activity: AppCompatActivity, orderId: String) {
            val intent = Intent(activity, ShippingSpaceOnlinePayConfirmActivity::class.java)
                    .putExtra("orderId", orderId)
            activity.startActivity(intent)
        }
    }

    /**
     * Views are attached during construction, so every callback is wired before initView sends the
     * first request. The callbacks touch the layout's views only when they run.
     */
    init {
        orderDetailPresenter.attachView(object : ShippingSpaceContract.ShippingOrderDetailView {

            override fun showLoading() {
                loadingDialog.show()
            }

            // Stores the order, starts the sailing request, and fills the price breakdown. Each
            // converted amount is dollars × exchangeRate rounded half-up: 1000 at 6.9 shows ¥
            // 6900.00.
            override fun onSuccess(result: HttpResultEntity<OrderDetailEntity>) {
                orderDetailEntity = result.data
                orderDetailEntity?.apply {
                    detailPresenter.loadDetail(shippingId)
                    // Only the map values become rows; the keys are not shown.
                    mLvBoxSubTotalDisplay.adapter = ShippingSpaceOrderDetailSubTotalAdapter(context, containerPriceInfo.values.toMutableList())
                    mLvSurChargeDisplay.adapter = ShippingSpaceOnlineSurChargeAdapter(context, extraPriceInfo.values.toMutableList())
                    mTvRate.text = getString(R.string.rmb_dollar_rate) + exchangeRate + ":1"
                    mTvBoxDollarMoney.text = getString(R.string.dollar) + " : $ " + BigDecimal(containerPrice.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    mTvBoxConversionRMBMoney.text = getString(R.string.conversion_of_rmb) + " : ¥ " + BigDecimal(containerPrice).multiply(BigDecimal.valueOf(exchangeRate)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    mTvSurChargeDollarMoney.text = getString(R.string.surcharge) + " " + getString(R.string.dollar) + " : $ " + BigDecimal(extraPrice.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    mTvSurChargeConversionRMBMoney.text = getString(R.string.surcharge) + " " + getString(R.string.conversion_of_rmb) + " : ¥ " + BigDecimal(extraPrice).multiply(BigDecimal.valueOf(exchangeRate)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    mTvPaymentType.text = if (isDeposit == 1) "${getString(R.string.payment_type)} : ${getString(R.string.pay_deposit)} ${depositPercent}%" else "${getString(R.string.payment_type)} : ${getString(R.string.full_payment)}"
                    // Same rounding as onPayClick, so the displayed total matches the amount sent.
                    mTvTotalMoney.text = (if (isDeposit == 1) BigDecimal(totalPriceRMB).multiply(BigDecimal.valueOf(depositPercent / 100.0)) else BigDecimal(totalPriceRMB.toDouble())).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                    // Deposit orders show the financial-payment row and hide red packages; full
                    // payments do the reverse.
                    mLayoutPayFinance.visibility = if (isDeposit == 1) View.VISIBLE else View.GONE
                    mLayoutRedPackage.visibility = if (isDeposit != 1) View.VISIBLE else View.GONE
                }


            }

            // Closes the dialog opened by showLoading above; the sailing request makes its own.
            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, msg)
            }

            override fun onFailure(result: HttpResultEntity<OrderDetailEntity>) {
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, result.msg)
            }
        })

        detailPresenter.attachView(object : ShippingSpaceContract.ShippingDetailView {

            override fun showLoading() {
                loadingDialog.show()
            }

            // Fills the sailing header and reveals the scroll layout, which stays hidden until
            // this data arrives.
            override fun onSuccess(result: HttpResultEntity<DetailEntity>) {
                detailEntity = result.data
                detailEntity?.apply {

                    mLayoutScroll.visibility = View.VISIBLE
                    Glide.with(activity).load(info.image).into(mIvImage)
                    mTvStart.text = info.startPortName
                    mTvEnd.text = info.endPortName
                    mTvDate.text = info.sailDate + " " + info.sailWeek
                    mTvShipsName.text = info.shipName
                    mTvVoyageNumber.text = info.voyageNumber

                    // The "more" section is hidden only when every optional field is empty; a
                    // transfer port counts only when isTransfer is 1.
                    if (info.startWharf.isEmpty() && info.endWharf.isEmpty() && info.customsAt.isEmpty() && info.portAt.isEmpty() && (info.isTransfer != 1 || info.transferPort.isEmpty()) && info.voyage.isEmpty() && info.remark.isEmpty()) {
                        mLayoutMore.visibility = View.GONE
                    } else {
                        mLayoutMore.visibility = View.VISIBLE
                    }
                    // Each optional row is shown only when its field has text; none is hidden
                    // here, so empty rows keep the layout's default visibility.
                    if (info.startWharf.isNotEmpty()) {
                        mLayoutLoadingDock.visibility = View.VISIBLE
                        mTvLoadingDock.text = info.startWharf
                    }
                    if (info.endWharf.isNotEmpty()) {
                        mLayoutUnloadingDock.visibility = View.VISIBLE
                        mTvUnloadingDock.text = info.endWharf
                    }
                    if (info.customsAt.isNotEmpty()) {
                        mLayoutInterceptionTime.visibility = View.VISIBLE
                        mTvInterceptionTime.text = info.customsAt
                    }
                    if (info.portAt.isNotEmpty()) {
                        mLayoutPortInterceptionTime.visibility = View.VISIBLE
                        mTvPortInterceptionTime.text = info.portAt
                    }
                    if (info.isTransfer == 1 && info.transferPort.isNotEmpty()) {
                        mLayoutTransitPort.visibility = View.VISIBLE
                        mTvTransitPort.text = info.transferPort
                    }
                    if (info.voyage.isNotEmpty()) {
                        mLayoutVoyage.visibility = View.VISIBLE
                        // The voyage field is shown followed by the localized day unit.
                        mTvVoyage.text = info.voyage + getString(R.string.day)
                    }
                    if (info.remark.isNotEmpty()) {
                        mLayoutOther.visibility = View.VISIBLE
                        mTvOthers.text = info.remark
                    }

                }

            }

            // User info is requested from this callback, making it the third step of the load
            // chain.
            override fun hideLoading() {
                loadingDialog.dismiss()
                infoPresenter.getInfo()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, msg)
            }

            override fun onFailure(result: HttpResultEntity<DetailEntity>) {
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, result.msg)
            }
        })

        // Its loading callbacks are empty, so no dialog is shown for this request.
        infoPresenter.attachView(object : UserContract.UserInfoView {
            override fun showLoading() {

            }

            override fun onSuccess(result: HttpResultEntity<UserInfoEntity>) {
                userInfoEntity = result.data
                userInfoEntity?.let {

                    // The balance is shown rounded half-up to 2 places.
                    mTvBalance.text = BigDecimal(it.balance.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                    orderDetailEntity?.apply {
                        val shouldPayMoney = if (isDeposit == 1) totalPriceRMB.toDouble() * (depositPercent / 100.0) else totalPriceRMB.toDouble()
                        // Uses the same deposit or full amount as onPayClick, without red
                        // packages; onActivityResult recomputes it once packages are chosen.
                        mIvBalance.visibility = if (it.balance.toDouble() >= shouldPayMoney) View.VISIBLE else View.GONE
                    }

                }

            }

            override fun hideLoading() {
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, msg)
            }

            override fun onFailure(result: HttpResultEntity<UserInfoEntity>) {
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, result.msg)
            }
        })

        balancePayPresenter.attachView(object : ShippingSpaceContract.ShippingBalancePayView {
            override fun showLoading() {
                loadingDialog.show()
            }

            // The server accepted the balance payment, so the follow-up dialog opens.
            override fun onSuccess(result: HttpResultEntity<String>) {
                showContainerTruckDialog()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, msg)
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, result.msg)
            }
        })

        alipayPresenter.attachView(object : UserContract.AlipayView {
            override fun showLoading() {
                loadingDialog.show()
            }

            // result.data is the order string for the SDK. payV2 blocks, so it runs on a new
            // thread and its result map is posted to handler as what = 1. The inner result shadows
            // the callback parameter.
            override fun onSuccess(result: HttpResultEntity<String>) {
                Thread(Runnable {
                    val alipay = PayTask(activity)
                    val result = alipay.payV2(result.data, true)
                    val msg = Message()
                    msg.what = 1
                    msg.obj = result
                    handler.sendMessage(msg)
                }).start()
            }

            // Left empty so the loading dialog stays up through the SDK step; the handler closes
            // it.
            override fun hideLoading() {
            }

            // Because hideLoading does nothing, error paths must close the loading dialog
            // themselves.
            override fun showError(msg: String, errorCode: Int) {
                loadingDialog.dismiss()
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, msg)
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                loadingDialog.dismiss()
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, result.msg)
            }
        })

        alipayResultPresenter.attachView(object : UserContract.AlipayResultView {
            override fun showLoading() {
                loadingDialog.show()

            }

            // The server confirmed the Alipay result, so the follow-up dialog opens.
            override fun onSuccess(result: HttpResultEntity<String>) {
                showContainerTruckDialog()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, msg)
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, result.msg)
            }
        })

        wxpayPresenter.attachView(object : UserContract.WxPayView {
            override fun showLoading() {
                loadingDialog.show()

            }

            // Builds the WeChat pay request from the server's signed fields and hands it to the
            // shared API. No request is sent if data is null.
            override fun onSuccess(result: HttpResultEntity<WxPayEntity>) {
                result.data?.let {

                    val request = PayReq()
                    request.appId = it.appId
                    request.partnerId = it.partnerId
                    request.prepayId = it.prepayId
                    request.nonceStr = it.nonceStr
                    request.timeStamp = it.timestamp
                    request.packageValue = it.packageStr
                    request.sign = it.sign

                    // Shown again after the request's own hideLoading, so it stays up until
                    // onWxPay dismisses it.
                    loadingDialog.show()
                    AppManager.getInstance().mWxApi.sendReq(request)
                }

            }

            override fun hideLoading() {
                loadingDialog.dismiss()

            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, msg)
            }

            override fun onFailure(result: HttpResultEntity<WxPayEntity>) {
                ToastUtil.showToast(this@ShippingSpaceOnlinePayConfirmActivity, result.msg)
            }
        })
        // Route logging is best-effort: every callback is empty, so its outcome never affects the
        // payment screen.
        logPresenter.attachView(object : LocationContract.LogView {
            override fun showLoading() {

            }

            override fun onSuccess(result: HttpResultEntity<String>) {
            }

            override fun hideLoading() {
            }

            override fun showError(msg: String, errorCode: Int) {
            }

            override fun onFailure(result: HttpResultEntity<String>) {
            }
        })
    }
}
