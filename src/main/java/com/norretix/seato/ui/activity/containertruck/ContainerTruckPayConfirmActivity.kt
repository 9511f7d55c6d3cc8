/*
 * Shows a container truck order's price breakdown and lets the user pay for it by balance, WeChat
 * Pay, Alipay or a chosen financial payment, with optional red packages deducted. Loading starts
 * in initView, which fetches the order; when that request ends, the user info fetch runs and
 * decides whether the balance option is offered. The four payment layouts act as a radio group
 * through their selected flags, and onPayClick reads them to pick one presenter. Balance,
 * financial and confirmed Alipay payments finish through navigateToOrders, and WeChat Pay finishes
 * through the WxPayEvent subscriber.
 */
package com.norretix.seato.ui.activity.containertruck

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.norretix.seatodriver.mvp.presenter.location.LogPresenter
import com.norretix.seato.R
import com.norretix.seato.event.WxPayEvent
import com.norretix.seato.manager.AppManager
import com.norretix.seato.mvp.contract.ContainerTruckContract
import com.norretix.seato.mvp.contract.LocationContract
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.FinancialPaymentEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.RedPackageEntity
import com.norretix.seato.mvp.model.entity.UserInfoEntity
import com.norretix.seato.mvp.model.entity.WxPayEntity
import com.norretix.seato.mvp.model.entity.containertruck.OrderDetailEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerSubTotalEntity
import com.norretix.seato.mvp.presenter.containertruck.BalancePayPresenter
import com.norretix.seato.mvp.presenter.containertruck.FinancialPayPresenter
import com.norretix.seato.mvp.presenter.containertruck.GetOrderDetailPresenter
import com.norretix.seato.mvp.presenter.user.AlipayPresenter
import com.norretix.seato.mvp.presenter.user.AlipayResultPresenter
import com.norretix.seato.mvp.presenter.user.GetInfoPresenter
import com.norretix.seato.mvp.presenter.user.WxpayPresenter
import com.norretix.seato.ui.activity.FinancialPaymentActivity
import com.norretix.seato.ui.activity.RedPackageActivity
import com.norretix.seato.ui.activity.SetPayPasswordActivity
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckSubTotalAdapter
import com.norretix.seato.ui.dialog.CustomDialog
import com.norretix.seato.ui.dialog.PayPasswordDialog
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_container_truck_pay_confirm.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.math.BigDecimal

class ContainerTruckPayConfirmActivity : BaseActivity() {

    companion object Launcher {

        /**
         * Puts the order id under the "orderId" extra, the same key mOrderId reads back.
         */
        fun start(activity: AppCompatActivity, orderId: String) {
            activity.startActivity(Intent(activity, ContainerTruckPayConfirmActivity::class.java)
                    .putExtra("orderId", orderId))
        }
    }

    /**
     * Read lazily, so the intent is only touched once initView asks for it; it is used only to
     * fetch the order detail, and payments take the id from the loaded order instead.
     */
    private val mOrderId by lazy { intent.getStringExtra("orderId") }
    private val mGetOrderDetailPresenter by lazy { GetOrderDetailPresenter() }
    private val mGetInfoPresenter by lazy { GetInfoPresenter() }
    private val mBalancePayPresenter by lazy { BalancePayPresenter() }
    private val mAlipayPresenter by lazy { AlipayPresenter() }
    private val mAlipayResultPresenter by lazy { AlipayResultPresenter() }
    private val mWxpayPresenter by lazy { WxpayPresenter() }
    private val mFinancialPayPresenter by lazy { FinancialPayPresenter() }
    private val mLogPresenter by lazy { LogPresenter() }

    /**
     * Set by the order detail callback; while it is null, onPayClick and onRedPackageClick do
     * nothing.
     */
    private var orderDetail: OrderDetailEntity? = null
    /**
     * Holds the financial payment picked through request code 1; the other payment selectors reset
     * it to null.
     */
    private var financialPayment: FinancialPaymentEntity? = null
    private var userInfo: UserInfoEntity? = null
    /**
     * Red packages returned by RedPackageActivity, replaced as a whole on each pick and passed
     * back to it so the earlier choice can be preselected.
     */
    private var redPackages: MutableList<RedPackageEntity> = mutableListOf()

    /**
     * Opens the order list, then finishAffinity closes this screen and the activities below it in
     * the task, so Back cannot return to a paid order.
     */
    private fun navigateToOrders() {
        ContainerTruckMyOrderActivity.start(activity)
        finishAffinity()
    }

    override fun getLayoutId(): Int = R.layout.activity_container_truck_pay_confirm

    override fun initView() {
        // The order request starts here, and its hideLoading chains the user info request, so the
        // two always run one after the other.
        RecyclerViewUtil.initRecyclerView(mLvContainerSubTotalDisplay)
        mGetOrderDetailPresenter.getOrderDetail(mOrderId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 comes from SetPayPasswordActivity: the local flag is set so onPayClick
        // passes the password check, and payment is retried with a throwaway View while the
        // balance layout stays selected.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            userInfo?.isSetPayPassword = 1
            onPayClick(View(context))
        }
        // Request code 1 returns the chosen financial payment, which deselects the other three
        // methods and turns the pay button into the financial notice text.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            financialPayment = data.getSerializableExtra("financialPayment") as FinancialPaymentEntity
            val financialPayment = financialPayment
            if (financialPayment != null) {
                mLayoutBalance.isSelected = false
                mLayoutWx.isSelected = false
                mLayoutZfb.isSelected = false
                mTvFinancialPayment.text = financialPayment.name
                mLayoutPayFinance.isSelected = true
                mIvFinancial.visibility = View.VISIBLE
                mBtnPay.text = getString(R.string.notice_finance)
            }
        }
        // Request code 2 returns the chosen red packages. For example, prices "5" and "3.5" sum to
        // 8.5 and show as "8.50"; a zero sum clears the label.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            redPackages = data.getSerializableExtra("choose") as MutableList<RedPackageEntity>
            var redPackageTotolPrice = 0.0
            redPackages.forEach {
                redPackageTotolPrice += it.price.toDouble()
            }
            if (redPackageTotolPrice > 0) {
                mTvRedPackage.text = BigDecimal(redPackageTotolPrice).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            } else {
                mTvRedPackage.text = ""
            }
            val userInfo = userInfo
            if (userInfo != null) {
                orderDetail?.apply {
                    val totalPrices = totolPrice.toDouble()
                    // Balance stays payable when it covers the total less the red packages:
                    // balance 100, total 105 and packages 8.5 give 100 >= 96.5, so the balance
                    // icon shows.
                    if (userInfo.balance.toDouble() >= totalPrices - redPackageTotolPrice) {
                        mIvBalance.visibility = View.VISIBLE
                    } else {
                        mIvBalance.visibility = View.GONE
                    }
                }
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onBalancePayClick(v: View) {
        // The balance icon doubles as the eligibility flag, so this click is ignored while the
        // balance cannot cover the amount.
        if (mIvBalance.visibility == View.VISIBLE) {
            mLayoutBalance.isSelected = true
            mLayoutWx.isSelected = false
            mLayoutZfb.isSelected = false
            mLayoutPayFinance.isSelected = false
            financialPayment = null
            mTvFinancialPayment.text = null
            mIvFinancial.visibility = View.INVISIBLE
            mBtnPay.text = getString(R.string.pay)
        }
    }

    /**
     * Each presenter was attached in init, so each one is detached here.
     */
    override fun onDestroy() {
        super.onDestroy()
        mGetOrderDetailPresenter.detachView()
        mGetInfoPresenter.detachView()
        mBalancePayPresenter.detachView()
        mAlipayPresenter.detachView()
        mAlipayResultPresenter.detachView()
        mWxpayPresenter.detachView()
        mFinancialPayPresenter.detachView()
        mLogPresenter.detachView()
    }

    fun onFinancePayClick(v: View) {
        // Request code 1 routes the chosen financial payment back into onActivityResult.
        FinancialPaymentActivity.startForChoose(activity, 1)
    }

    /**
     * Toggles the money breakdown panel and flips the arrow icon to match.
     */
    fun onOpenClick(v: View) {
        if (mLayoutMoney.visibility == View.VISIBLE) {
            mIvOpen.setImageResource(R.drawable.ic_more_orange_down)
            mLayoutMoney.visibility = View.GONE
        } else {
            mIvOpen.setImageResource(R.drawable.ic_more_orange_up)
            mLayoutMoney.visibility = View.VISIBLE
        }
    }

    fun onPayClick(v: View) {
        // Inside apply, unqualified names such as totolPrice and orderId resolve against the
        // loaded order before the activity.
        orderDetail?.apply {
            mLogPresenter.addLog("pay/truck", "")
            // The total is rounded half up to two decimals, for example 120.456 becomes "120.46",
            // and this string is sent to every payment presenter.
            val totalPrice = BigDecimal(totolPrice.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            val redPackageIds = StringBuffer()
            // Amount left to pay once the chosen red packages are deducted
            var remainingAmount = totalPrice.toDouble()
            // Builds ids joined by underscores, and the trailing one is removed below: ids 12 and
            // 34 give "12_34". The remainder starts from the rounded total, so 120.46 - 5 - 3.5 =
            // 111.96.
            redPackages.forEach {
                redPackageIds.append(it.id).append("_")
                remainingAmount -= it.price.toDouble()
            }
            if (redPackageIds.isNotEmpty()) {
                redPackageIds.deleteCharAt(redPackageIds.length - 1)
            }
            // Exactly one branch runs, chosen by whichever payment layout is selected; if none is
            // selected, only the log call has run.
            if (mLayoutBalance.isSelected) {
                val user = userInfo
                // A loaded user without a pay password is sent to set one with request code 0;
                // when userInfo is still null, the check is skipped and the dialog opens.
                if (user != null && user.isSetPayPassword != 1) {
                    ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, getString(R.string.please_set_pay_password))
                    SetPayPasswordActivity.startForResult(activity, 0)
                    return
                }
                // The balance payment sends the full total with the red package ids and the
                // entered password; the dialog is dismissed before the request starts.
                PayPasswordDialog(context, object : PayPasswordDialog.OnPasswordListener {
                    override fun onPasswordEntered(dialog: PayPasswordDialog, password: String) {
                        dialog.dismiss()
                        mBalancePayPresenter.pay(orderId, totalPrice, redPackageIds.toString(), password)
                    }
                }).show()
            } else if (mLayoutWx.isSelected) {
                // WeChat Pay needs the WeChat app, so the request is not sent when the shared API
                // reports it missing.
                if (!AppManager.getInstance().mWxApi.isWXAppInstalled) {
                    ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, getString(R.string.no_install_wx))
                    return
                }
                // WeChat Pay and Alipay both receive the full total and the rounded remainder
                // after red packages, for example "120.46" and "111.96".
                mWxpayPresenter.payWx(orderId, 2, totalPrice, BigDecimal(remainingAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString(), redPackageIds.toString(), "")
            } else if (mLayoutZfb.isSelected) {
                mAlipayPresenter.pay(orderId, 2, totalPrice, BigDecimal(remainingAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString(), redPackageIds.toString(), "")
            } else if (mLayoutPayFinance.isSelected) {
                // Financial payment goes through a confirmation dialog, and the request is sent
                // only from its right button, using the id of the payment chosen through request
                // code 1.
                val customDialog = CustomDialog(context)
                customDialog.configure(content = getString(R.string.is_notice_financial_pay), rightListener = View.OnClickListener { mFinancialPayPresenter.payOrder(orderId, totalPrice, redPackageIds.toString(), financialPayment!!.id) }).show()
            }
        }
    }

    fun onRedPackageClick(v: View) {
        orderDetail?.apply {
            // Orders of type 2 reject red packages with a toast; other types open the picker with
            // the current selection and request code 2.
            if (type == 2) {
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, "特惠专线不能使用红包")
            } else {
                RedPackageActivity.startForResult(activity, redPackages, 2)
            }
        }
    }

    // Receives the Alipay SDK result posted from the payment thread
    private val handler = Handler(Handler.Callback {
        // Only messages with what == 1 are handled, the code the Alipay worker thread posts; the
        // loading dialog kept up since the order request is dismissed first.
        if (it.what == 1) {
            loadingDialog.dismiss()
            val payResult = it.obj as Map<String, String>
            val resultStatus = payResult["resultStatus"]
            val result = payResult["result"]
            val memo = payResult["memo"]
            println(resultStatus + "  " + result + "  " + memo)
            // Status "9000" is the only branch that reaches the server: it parses the
            // alipay_trade_app_pay_response object plus the top-level sign fields and hands them
            // to mAlipayResultPresenter. Every other status maps to a fixed toast message.
            val msg = when (resultStatus) {
                "9000" -> {
                    val json = JSONObject(result)
                    val data = json.optJSONObject("alipay_trade_app_pay_response")
                    val outOfTradeNum = data.get("out_trade_no").toString()
                    val code = data.get("code").toString()
                    val totalAmount = data.get("total_amount").toString()
                    val sign = json.get("sign").toString()
                    val signType = json.get("sign_type").toString()
                    val appid = data.get("app_id").toString()
                    mAlipayResultPresenter.submitResult(resultStatus, outOfTradeNum, code, totalAmount, sign, signType, appid)
                    // Returning early skips the toast, because the result presenter's callbacks
                    // report the outcome.
                    return@Callback false
                }
                "4000" -> "订单支付失败"
                "6001" -> "用户取消"
                "6002" -> "网络连接出错"
                "6004" -> "支付结果未知,请查看订单的支付状态"
                "8000" -> "正在处理中,支付结果未知,请查看订单的支付状态"
                "5000" -> "重复请求"
                else -> getString(R.string.pay_fail)
            }
            ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, msg)
        }
        false
    })

    /**
     * The views are attached while the activity is constructed, before any request is made, so
     * each presenter always has a listener when its callbacks fire.
     */
    init {
        mGetOrderDetailPresenter.attachView(object : ContainerTruckContract.OrderDetailView {

            // Fills the order summary, expands the container map into one subtotal row per
            // container, and stores the order that onPayClick and the balance checks read.
            override fun onSuccess(data: HttpResultEntity<OrderDetailEntity>) {
                orderDetail = data.data
                orderDetail?.apply {
                    mTvPackingAddress.text = "$startProvinceName-$startCityName-$startDistName"
                    mTvTowingAddress.text = yardName
                    val yardContainerSubTotals = mutableListOf<YardContainerSubTotalEntity>()
                    containers.forEach {
                        // A blank large price becomes "0" so the subtotal row always gets a
                        // numeric string.
                        val largePrice = it.value.largePrice.run {
                            if (isNullOrBlank()) {
                                "0"
                            } else {
                                this
                            }
                        }
                        val yardContainer = YardContainerEntity("0", it.value.categoryId, it.value.name, "", it.value.price, largePrice, it.value.divideWeight, 0, "0")
                        // Each container adds num normal rows and largeNum large rows sharing one
                        // YardContainerEntity, so two normal and one large give three rows.
                        repeat(it.value.num) { yardContainerSubTotals.add(YardContainerSubTotalEntity(yardContainer, false)) }
                        repeat(it.value.largeNum) { yardContainerSubTotals.add(YardContainerSubTotalEntity(yardContainer, true)) }
                    }
                    mLvContainerSubTotalDisplay.adapter = ContainerTruckSubTotalAdapter(context, false, yardContainerSubTotals)
                    mTvTotalMoney.text = BigDecimal(totolPrice).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                    mTvDetailedAddress.text = startAddress
                    mTvBillOfLadingNo.text = shippingNo
                    mTvContactPeople.text = trueName
                    mTvContactNumber.text = mobile
                }
            }

            override fun showError(errorMsg: String, errorCode: Int) {
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, errorMsg)
            }

            override fun showLoading() {
                loadingDialog.show()
            }

            // The user info fetch is chained here so it runs after the order request, whether that
            // request succeeded or failed.
            override fun hideLoading() {
                loadingDialog.dismiss()
                mGetInfoPresenter.getInfo()
            }

            override fun onFailure(data: HttpResultEntity<OrderDetailEntity>) {
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, data.msg)
            }
        })
        mGetInfoPresenter.attachView(object : UserContract.UserInfoView {

            // Shows the balance rounded to two decimals and offers balance payment only when it
            // covers the full order total, with no red packages deducted at this point.
            override fun onSuccess(data: HttpResultEntity<UserInfoEntity>) {
                userInfo = data.data
                userInfo?.apply {
                    mTvBalance.text = BigDecimal(balance.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                    // If the order is not loaded yet, the balance icon keeps its layout default.
                    orderDetail?.apply {
                        val totalPrices = totolPrice.toDouble()
                        if (balance.toDouble() >= totalPrices) {
                            mIvBalance.visibility = View.VISIBLE
                        } else {
                            mIvBalance.visibility = View.GONE
                        }
                    }
                }
            }

            override fun showError(errorMsg: String, errorCode: Int) {
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, errorMsg)
            }

            override fun showLoading() {
            }

            override fun hideLoading() {
            }

            override fun onFailure(data: HttpResultEntity<UserInfoEntity>) {
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, data.msg)
            }
        })
        // A successful balance payment goes straight to the order list.
        mBalancePayPresenter.attachView(object : ContainerTruckContract.BalancePayView {

            override fun onSuccess(data: HttpResultEntity<String>) {
                navigateToOrders()
            }

            override fun showError(errorMsg: String, errorCode: Int) {
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, errorMsg)
            }

            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(data: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, data.msg)
            }
        })
        mAlipayPresenter.attachView(object : UserContract.AlipayView {

            // Runs the Alipay SDK's payV2 on a new thread with the order string from the server,
            // then posts the result map to the handler as what = 1.
            override fun onSuccess(data: HttpResultEntity<String>) {
                val thread = Thread(Runnable {
                    val payResult = PayTask(activity).payV2(data.data, true)
                    val message = Message()
                    message.what = 1
                    message.obj = payResult
                    handler.sendMessage(message)
                })
                thread.start()
            }

            // The failure paths dismiss the dialog themselves, because hideLoading below leaves it
            // showing.
            override fun showError(errorMsg: String, errorCode: Int) {
                loadingDialog.dismiss()
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, errorMsg)
            }

            override fun showLoading() {
                loadingDialog.show()
            }

            // Left empty on purpose so the loading dialog stays up while the Alipay SDK runs; the
            // handler dismisses it, and a failed order request dismisses it in showError/onFailure.
            override fun hideLoading() {
            }

            override fun onFailure(data: HttpResultEntity<String>) {
                loadingDialog.dismiss()
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, data.msg)
            }
        })
        mAlipayResultPresenter.attachView(object : UserContract.AlipayResultView {

            // The server accepted the submitted Alipay result, so the order list opens.
            override fun onSuccess(data: HttpResultEntity<String>) {
                navigateToOrders()
            }

            override fun showError(errorMsg: String, errorCode: Int) {
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, errorMsg)
            }

            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(data: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, data.msg)
            }
        })
        mWxpayPresenter.attachView(object : UserContract.WxPayView {

            // Copies the server's prepay fields into a PayReq and sends it through the shared
            // WeChat API; the loading dialog is shown again and stays up until onWxPay receives
            // the result. A null payload does nothing.
            override fun onSuccess(data: HttpResultEntity<WxPayEntity>) {
                val wxpay = data.data
                if (wxpay != null) {
                    val request = PayReq()
                    request.appId = wxpay.appId
                    request.partnerId = wxpay.partnerId
                    request.prepayId = wxpay.prepayId
                    request.nonceStr = wxpay.nonceStr
                    request.timeStamp = wxpay.timestamp
                    request.packageValue = wxpay.packageStr
                    request.sign = wxpay.sign
                    loadingDialog.show()
                    AppManager.getInstance().mWxApi.sendReq(request)
                }
            }

            override fun showError(errorMsg: String, errorCode: Int) {
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, errorMsg)
            }

            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(data: HttpResultEntity<WxPayEntity>) {
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, data.msg)
            }
        })
        // A confirmed financial payment goes to the order list like the other successful methods.
        mFinancialPayPresenter.attachView(object : ContainerTruckContract.FinancialPayView {

            override fun onSuccess(data: HttpResultEntity<String>) {
                navigateToOrders()
            }

            override fun showError(errorMsg: String, errorCode: Int) {
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, errorMsg)
            }

            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(data: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, data.msg)
            }
        })
        // Each callback is empty, so the result of the "pay/truck" log call never affects the
        // payment.
        mLogPresenter.attachView(object : LocationContract.LogView {

            override fun onSuccess(data: HttpResultEntity<String>) {
            }

            override fun showError(errorMsg: String, errorCode: Int) {
            }

            override fun showLoading() {
            }

            override fun hideLoading() {
            }

            override fun onFailure(data: HttpResultEntity<String>) {
            }
        })
    }

    /**
     * Receives the WeChat Pay result on the main thread: code 0 opens the order list, code 1 shows
     * the failure toast, and any other code only dismisses the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPay(wxPayEvent: WxPayEvent) {
        loadingDialog.dismiss()
        when (wxPayEvent.code) {
            0 -> {
                navigateToOrders()
            }
            1 -> {
                ToastUtil.showToast(this@ContainerTruckPayConfirmActivity, getString(R.string.pay_fail))
            }
        }
    }

    /**
     * Selects WeChat Pay, clears any chosen financial payment and restores the plain pay label;
     * onZfbPayClick does the same for Alipay.
     */
    fun onWxPayClick(v: View) {
        mLayoutBalance.isSelected = false
        mLayoutWx.isSelected = true
        mLayoutZfb.isSelected = false
        mLayoutPayFinance.isSelected = false
        financialPayment = null
        mTvFinancialPayment.text = null
        mIvFinancial.visibility = View.INVISIBLE
        mBtnPay.text = getString(R.string.pay)
    }

    fun onZfbPayClick(v: View) {
        mLayoutBalance.isSelected = false
        mLayoutWx.isSelected = false
        mLayoutZfb.isSelected = true
        mLayoutPayFinance.isSelected = false
        financialPayment = null
        mTvFinancialPayment.text = null
        mIvFinancial.visibility = View.INVISIBLE
        mBtnPay.text = getString(R.string.pay)
    }
}
