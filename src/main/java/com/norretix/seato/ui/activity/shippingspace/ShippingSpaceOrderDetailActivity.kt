/*
 * Shows one shipping-space order and lets the user edit and submit its bill fields, act on the
 * order (pay, cancel, change, refund, resign), attach a telex-release photo and share an
 * assist-editing link through WeChat. initView asks for the order detail. Its view stores the
 * order, fills the prices and the bill form, then requests the space detail by shippingId, whose
 * view fills the voyage data and picks the action buttons from the stored order status. Each
 * presenter gets a view object attached in init and detached in onDestroy. Actions that change the
 * order hide the content and buttons and reload the order detail, so the screen is redrawn from a
 * fresh response. Both back paths go through submitForm instead of finishing directly.
 */
package com.norretix.seato.ui.activity.shippingspace

import android.content.Intent
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.previewlibrary.GPreviewBuilder
import com.norretix.seato.R
import com.norretix.seato.config.AppConfig
import com.norretix.seato.event.WxShareEvent
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.manager.WeChatShare
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.contract.ShippingSpaceContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.PhotoAttrEntity
import com.norretix.seato.mvp.model.entity.UploadEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DetailEntity
import com.norretix.seato.mvp.model.entity.shippingspace.OrderDetailEntity
import com.norretix.seato.mvp.model.entity.shippingspace.ShareEntity
import com.norretix.seato.mvp.presenter.UploadPresenter
import com.norretix.seato.mvp.presenter.shipping.ExtraImagePresenter
import com.norretix.seato.mvp.presenter.shipping.CancelOrderPresenter
import com.norretix.seato.mvp.presenter.shipping.SubmitContainersPresenter
import com.norretix.seato.mvp.presenter.shipping.DetailPresenter
import com.norretix.seato.mvp.presenter.shipping.OrderDetailPresenter
import com.norretix.seato.mvp.presenter.shipping.ShareOrderPresenter
import com.norretix.seato.mvp.presenter.shipping.RefundOrderPresenter
import com.norretix.seato.mvp.presenter.shipping.ResignOrderPresenter
import com.norretix.seato.mvp.presenter.shipping.SubmitBillPresenter
import com.norretix.seato.ui.activity.PhotoPreviewActivity
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.shippingspace.ShippingSpaceOnlineSurChargeAdapter
import com.norretix.seato.ui.adapter.shippingspace.ShippingSpaceOrderDetailSubTotalAdapter
import com.norretix.seato.ui.dialog.CustomDialog
import com.norretix.seato.ui.dialog.PhotoPickerDialog
import com.norretix.seato.ui.dialog.ShippingSpaceChangeOrderDialog
import com.norretix.seato.ui.fragment.PhotoPreviewFragment
import com.norretix.seato.util.HashUtil
import com.norretix.seato.util.PermissionHelper
import com.norretix.seato.util.PhotoUtil
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.compress.CompressListener
import com.norretix.seato.util.compress.ImageCompressor
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_shipping_space_order_detail.*
import java.io.File
import java.math.BigDecimal
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The m-prefixed views come from the synthetic import of activity_shipping_space_order_detail,
 * which is the layout getLayoutId returns, so each one is looked up in that layout.
 */
class ShippingSpaceOrderDetailActivity : BaseActivity() {

    /**
     * Lazy because the intent is not yet set while the activity is being constructed. The first
     * read happens in initView, and the same value is then reused by every request, the share
     * buttons and the upload chain.
     */
    private val mOrderId by lazy { intent.getStringExtra("orderId") }
    /**
     * The presenters are declared lazy, but init reads every one of them, so all ten are created
     * when the activity is constructed.
     */
    private val mGetOrderDetailPresenter by lazy { OrderDetailPresenter() }
    private val mGetDetailPresenter by lazy { DetailPresenter() }
    private val mUpdateOrderPresenter by lazy { SubmitBillPresenter() }
    private val mCancelOrderPresenter by lazy { CancelOrderPresenter() }
    private val mChangeOrderPresenter by lazy { SubmitContainersPresenter() }
    private val mUploadPresenter by lazy { UploadPresenter() }
    private val mAddTelexReleasePresenter by lazy { ExtraImagePresenter() }
    private val mRefundPresenter by lazy { RefundOrderPresenter() }
    private val mResignPresenter by lazy { ResignOrderPresenter() }
    private val mGetShareCodePresenter by lazy { ShareOrderPresenter() }

    companion object {
        /**
         * The order id travels as the "orderId" extra, the same key mOrderId reads back.
         */
        fun startActivity(activity: AppCompatActivity, orderId: String) {
            activity.startActivity(Intent(activity, ShippingSpaceOrderDetailActivity::class.java)
                    .putExtra("orderId", orderId))
        }
    }

    /**
     * These getters let other objects holding this activity reach the order id and the change,
     * refund and resign presenters. Results from those presenters still arrive in the views
     * attached in init, so they redraw this screen.
     */
    fun getOrderId(): String = mOrderId
    fun getChangeOrderPresenter() = mChangeOrderPresenter
    fun getRefundPresenter() = mRefundPresenter
    fun getResignPresenter() = mResignPresenter

    /**
     * Both stay null until their responses arrive. Every click handler that needs them returns
     * early while they are null, so taps made before loading finishes do nothing.
     */
    private var detailEntity: DetailEntity? = null
    private var orderDetailEntity: OrderDetailEntity? = null

    override fun getLayoutId() = R.layout.activity_shipping_space_order_detail

    /**
     * Change animations are turned off on both price lists. The casts hold only while each list
     * keeps an animator derived from SimpleItemAnimator, such as the default one.
     */
    override fun initView() {
        RecyclerViewUtil.initRecyclerView(mLvBoxSubTotalDisplay)
        (mLvBoxSubTotalDisplay.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        RecyclerViewUtil.initRecyclerView(mLvSurChargeDisplay)
        (mLvSurChargeDisplay.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Starts the load chain. getOrderDetailView stores the order and then requests the space
        // detail, and getDetailView sets the buttons from the order stored in the first step.
        mGetOrderDetailPresenter.loadOrderDetail(mOrderId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the album, camera and crop request codes are handled here; anything else goes to
        // the superclass and returns before the result switch. Camera and crop results are read
        // from photoDirectory + photoFileName, which the camera branch of onTelexReleaseClick set
        // before launching.
        val result = when (requestCode) {
            PhotoUtil.REQUEST_ALBUM -> PhotoUtil.handleGalleryResult(activity, requestCode, resultCode, data)
            PhotoUtil.REQUEST_CAMERA -> PhotoUtil.handleCameraResult(activity, requestCode, resultCode, data, photoDirectory + photoFileName)
            PhotoUtil.REQUEST_CROP -> PhotoUtil.handleCropResult(activity, requestCode, resultCode, data, photoDirectory + photoFileName)
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
                return
            }
        }
        // Each failure kind has its own toast. Only SUCCESS goes on to compression and upload, and
        // any other result is ignored.
        when (result.result) {
            PhotoUtil.Result.ERROR -> ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, getString(R.string.photo_error))

            PhotoUtil.Result.NO_DATA -> ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, getString(R.string.photo_no_data))

            PhotoUtil.Result.CANCEL -> ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, getString(R.string.photo_cancel))

            PhotoUtil.Result.NO_PERMISSION -> ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, getString(R.string.photo_no_permission))

            PhotoUtil.Result.SD_UNAVAILABLE -> ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, getString(R.string.photo_sd_unavailable))

            PhotoUtil.Result.SUCCESS -> {

                // The path from the result extras is the original photo; the compressor writes a
                // copy into the photo cache directory, and only that copy is uploaded.
                photoPath = result.extras.getString("_path")

                // The loading dialog covers only the compression. On success the compressed file
                // goes to the upload presenter, whose answer reaches uploadView, which then saves
                // the URL on the order through the extra-image presenter and
                // addOrderExtraImageView.
                ImageCompressor.with(context)
                        .load(photoPath)
                        .maxSize(200)
                        .setTargetDir(AppConfig.photoCacheDir)
                        .setCompressListener(object : CompressListener {
                            override fun onStart() = loadingDialog.show()

                            override fun onSuccess(file: File?) {
                                loadingDialog.dismiss()
                                mUploadPresenter.uploadFile("orders_shipping", "orders_shipping", file!!)
                            }

                            override fun onError(e: Throwable?) {
                                loadingDialog.dismiss()
                                ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, getString(R.string.photo_compress_error))
                            }
                        }).compress()
            }
            else -> {
            }
        }
    }

    /**
     * Toggles the space detail block and flips the arrow icon to match: down when hidden, up when
     * shown.
     */
    fun onShippingSpaceDetailMoreClick(v: View) {
        if (mLayoutShippingSpaceDetail.visibility == View.VISIBLE) {
            mIvShippingSpaceDetailMore.setImageResource(R.drawable.ic_more_orange_down)
            mLayoutShippingSpaceDetail.visibility = View.GONE
        } else {
            mIvShippingSpaceDetailMore.setImageResource(R.drawable.ic_more_orange_up)
            mLayoutShippingSpaceDetail.visibility = View.VISIBLE
        }
    }

    /**
     * The toolbar back and the system back both run submitForm, so for editable orders the screen
     * stays open until the bill request answers.
     */
    fun onBackClick(v: View) = submitForm()

    override fun onBackPressed() = submitForm()

    private fun submitForm() {
        val orderDetailEntity = orderDetailEntity
        // Only orders in status 1 or 2 send the bill fields back to the server; any other status,
        // or no order loaded yet, just closes the screen. For the editable statuses the screen
        // closes from updateOrderShippingInfoView once the server has answered.
        if (orderDetailEntity == null || (orderDetailEntity.status != 1 && orderDetailEntity.status != 2)) {
            finish()
            return
        }

        // Every field is trimmed before sending. The copies count is read from a TextView, not an
        // edit field, so it sends whatever that view shows, which the load fills from
        // inputInfo.ooriginalNo.
        val shipper = mEtShipper.text.toString().trim()
        val consignee = mEtConsignee.text.toString().trim()
        val notifyParty = mEtNotifyParty.text.toString().trim()
        val precarriage = mEtPreCarriageBy.text.toString().trim()
        val receipt = mEtPlaceOfReceipt.text.toString().trim()
        val delivery = mEtPlaceOfDelivery.text.toString().trim()
        val destination = mEtDestination.text.toString().trim()
        val container = mEtContainer.text.toString().trim()
        val sealNo = mEtSealNo.text.toString().trim()
        var marksNo = mEtMarks.text.toString().trim()
        // A blank marks field is sent as "N/M" rather than as an empty string.
        if (marksNo.isBlank()) marksNo = "N/M"
        val packageNo = mEtNumberOfBoxes.text.toString().trim()
        val packageKind = mEtGoods.text.toString().trim()
        val groossWeight = mEtGrossWeight.text.toString().trim()
        val measurement = mEtMeasurement.text.toString().trim()
        val containerTotalNumber = mEtNumberOfPackages.text.toString().trim()
        val prepaidAt = mEtPrepaidAt.text.toString().trim()
        val place = mEtPlaceOfIssus.text.toString().trim()
        val ooriginalNo = mTvCopiesCount.text.toString().trim()

        // The arguments are positional and must stay in the order submitBill takes them. The
        // answer reaches updateOrderShippingInfoView, which decides whether the screen closes.
        mUpdateOrderPresenter.submitBill(mOrderId, shipper, consignee, notifyParty, precarriage, receipt, delivery,
                destination, container, sealNo, marksNo, packageNo, packageKind, groossWeight, measurement, containerTotalNumber,
                prepaidAt, place, ooriginalNo)
    }

    /**
     * Detaches every presenter attached in init. A presenter added later needs both an attach in
     * init and a detach here.
     */
    override fun onDestroy() {
        super.onDestroy()
        mGetOrderDetailPresenter.detachView()
        mGetDetailPresenter.detachView()
        mUpdateOrderPresenter.detachView()
        mCancelOrderPresenter.detachView()
        mChangeOrderPresenter.detachView()
        mUploadPresenter.detachView()
        mAddTelexReleasePresenter.detachView()
        mRefundPresenter.detachView()
        mResignPresenter.detachView()
        mGetShareCodePresenter.detachView()
    }

    /**
     * Works like the space detail toggle, but for the other-info block, and also swaps the label
     * between the more and retract strings.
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
     * The exchange-rate line copies the detail block's visibility after the toggle, so it is shown
     * exactly when the detail block is.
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
     * Needs both responses. The dialog gets the space detail, the order and a PriceConfirmCallback
     * built with the space detail and this activity.
     */
    fun onChangeClick(v: View) {
        val detailEntity = detailEntity ?: return
        val orderPriceEntity = orderDetailEntity ?: return
        ShippingSpaceChangeOrderDialog(context, detailEntity, orderPriceEntity, PriceConfirmCallback(detailEntity, this)).show()
    }

    fun onTelexReleaseClick(v: View) {
        PhotoPickerDialog(context, object : PhotoPickerDialog.OnPhotoSourceListener {
            override fun onPhotoSourceSelected(which: Int) {
                // The same three permissions are requested for both sources. A denial shows a
                // toast and launches nothing.
                PermissionHelper.PermissionRequest.with(activity)
                        .permissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                        .callback(object : PermissionHelper.PermissionCallback {
                            override fun onGranted() {
                                // A value other than 0 or 1 launches nothing. Only the camera
                                // branch sets the photo path fields; the album result carries its
                                // own path.
                                when (which) {
                                    // 拍摄
                                    0 -> {
                                        // The directory and name are kept in fields because the
                                        // camera writes the file and onActivityResult later
                                        // rebuilds the path from them. The name is a digest of the
                                        // current time in milliseconds plus ".png", so each shot
                                        // gets its own file.
                                        photoDirectory = AppConfig.photoCacheDir
                                        photoFileName = "${HashUtil.digest(System.currentTimeMillis().toString())}.png"
                                        PhotoUtil.takePhoto(context, photoDirectory, photoFileName)
                                    }
                                    // 相册
                                    1 -> PhotoUtil.pickFromAlbum(context)
                                }
                            }

                            override fun onDenied() = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, getString(R.string.no_permission))
                        }).request()
            }
        }).show()
    }

    /**
     * Opens the payment confirmation only in status 1, the one status where getDetailView shows
     * the pay button enabled.
     */
    fun onPayClick(v: View) {
        val orderDetailEntity = orderDetailEntity ?: return
        if (orderDetailEntity.status != 1) return
        ShippingSpaceOnlinePayConfirmActivity.start(activity, mOrderId)
    }

    /**
     * Status 2 gets the order_cancel_pay wording and every other status gets order_cancel. The
     * request is sent only when the dialog's right button is pressed, and cancelOrderView reloads
     * the order on success.
     */
    fun onCancelClick(v: View) {
        val orderDetailEntity = orderDetailEntity ?: return
        val content = getString(if (orderDetailEntity.status == 2) R.string.order_cancel_pay else R.string.order_cancel)
        CustomDialog(context).configure(content = content, rightListener = View.OnClickListener {
            mCancelOrderPresenter.cancelOrder(mOrderId)
        }).show()
    }

    /**
     * The message names the refund price alone when redressPrice is null, blank or not above zero,
     * and both prices otherwise. For example, redressPrice "0" gives the order_refund text with
     * refundPrice, while "12.5" gives order_refund_redress with refundPrice and 12.5.
     */
    fun onRefundConfirmClick(v: View) {
        val orderDetailEntity = orderDetailEntity ?: return
        val cancelDialog = CustomDialog(context)
        val content = orderDetailEntity.redressPrice.run {
            if (isNullOrBlank() || toDouble() <= 0)
                String.format(getString(R.string.order_refund), orderDetailEntity.refundPrice)
            else
                String.format(getString(R.string.order_refund_redress), orderDetailEntity.refundPrice, orderDetailEntity.redressPrice)
        }
        cancelDialog.configure(content = content, rightListener = View.OnClickListener {
            mRefundPresenter.refundOrder(orderDetailEntity.orderId)
        }).show()
    }

    fun onResignConfirmClick(v: View) {
        val orderDetailEntity = orderDetailEntity ?: return
        // In status 6 the button opens the replacement order and closes this screen. In every
        // other status it asks for confirmation and calls resignOrder.
        if (orderDetailEntity.status == 6) {

            // The new screen is started before finish, so after this one closes the user is on the
            // replacement order.
            ShippingSpaceOrderDetailActivity.startActivity(activity, orderDetailEntity.replaceOrderId)
            finish()

        } else {
            val cancelDialog = CustomDialog(context)
            val content = getString(R.string.order_resign)
            cancelDialog.configure(content = content, rightListener = View.OnClickListener {
                mResignPresenter.resignOrder(orderDetailEntity.orderId)
            }).show()
        }
    }

    // 事件回调................................................................................................................................

    fun onParticularsOfCargoAssistEditorClick(v: View) {
        // Each assist-editor button records which section it is for and then asks for a share
        // code. getShareCodeView reads assistEditorType to title the WeChat share, and onWxShare
        // resets it to -1.
        assistEditorType = 1
        mGetShareCodePresenter.shareOrder(mOrderId)
    }

    /**
     * Same flow as above with section 2.
     */
    fun onFreightAndOthersAssistEditorClick(v: View) {
        assistEditorType = 2
        mGetShareCodePresenter.shareOrder(mOrderId)
    }

    /**
     * Same flow with section 0. All three buttons send the same share request and differ only in
     * this value.
     */
    fun onTransportationDetailAssistEditorClick(v: View) {
        assistEditorType = 0
        mGetShareCodePresenter.shareOrder(mOrderId)
    }

    /**
     * A preview opens only when the order has an image. The thumbnail's global visible rectangle
     * goes into the PhotoAttrEntity as the image's bounds, and the preview is a single image at
     * index 0 with single fling on and drag off.
     */
    fun onTelexReleaseImageClick(v: View) {
        val orderDetailEntity = orderDetailEntity ?: return

        val extraImage = orderDetailEntity.extraImage
        if (!extraImage.isNullOrEmpty()) {
            val location = Rect()
            mIvTelexRelease.getGlobalVisibleRect(location)
            val image = PhotoAttrEntity(extraImage, location, "")
            GPreviewBuilder.from(activity).to(PhotoPreviewActivity::class.java)
                    .setSingleData(image)
                    .setUserFragment(PhotoPreviewFragment::class.java)
                    .setSingleFling(true)
                    .setCurrentIndex(0)
                    .setDrag(false)
                    .start()
        }
    }

    // 本地变量................................................................................................................................

    /**
     * 是否在等待分享结果
     * 1.避免接收其他地方的分享结果回调
     */
    private var wxSharePending = false

    /**
     * 在编辑分享内容
     * -1:默认
     * 0:运输详情
     * 1:货物详情
     * 2:运费和其他
     */
    private var assistEditorType = -1

    /**
     * Runs on the main thread because it dismisses the dialog and shows toasts. errCode 0 shows
     * the success toast and 1 shows the cancel toast; any other code only dismisses the dialog.
     * Both fields are reset whether or not this screen was waiting, so each share result is
     * consumed once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxShare(event: WxShareEvent) {
        if (wxSharePending) {
            loadingDialog.dismiss()
            when (event.errCode) {
                0 -> ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, getString(R.string.send_assist_editor_success))
                1 -> ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, getString(R.string.send_assist_editor_cancel))
            }
        }
        wxSharePending = false
        assistEditorType = -1
    }

    /**
     * photoDirectory and photoFileName are set only by the camera branch and read back for camera
     * and crop results. photoPath holds the path of the last successful pick.
     */
    private var photoDirectory: String? = null
    private var photoFileName: String? = null
    private var photoPath: String? = null

    /**
     * Holds the display URL from the upload response until addOrderExtraImageView copies it onto
     * the order once the server has stored the image.
     */
    private var uploadedImageUrl: String? = null

    // 基础信息.........................................................................

    private val getOrderDetailView by lazy {
        object : ShippingSpaceContract.ShippingOrderDetailView {
            override fun showLoading() = loadingDialog.show()

            /**
             * The order is stored first because getDetailView, which runs when the space detail
             * arrives, reads its status. Null data leaves every view as it was and requests
             * nothing further.
             */
            override fun onSuccess(result: HttpResultEntity<OrderDetailEntity>) {
                orderDetailEntity = result.data
                orderDetailEntity?.let {
                    mGetDetailPresenter.loadDetail(it.shippingId)

                    // Each list shows the values of its price map in the map's iteration order;
                    // the keys are not used.
                    mLvBoxSubTotalDisplay.adapter = ShippingSpaceOrderDetailSubTotalAdapter(context, it.containerPriceInfo.values.toMutableList())

                    mLvSurChargeDisplay.adapter = ShippingSpaceOnlineSurChargeAdapter(context, it.extraPriceInfo.values.toMutableList())

                    // The rate reads as the label, then the rate, then ":1"; for example, a rate
                    // of 6.9 ends in "6.9:1".
                    mTvRate.text = "${getString(R.string.rmb_dollar_rate)}${it.exchangeRate}:1"

                    // Amounts are wrapped in BigDecimal and rounded half-up to two places; the RMB
                    // conversions multiply in decimal, so a half cent rounds up. For example,
                    // containerPrice "100" at exchangeRate 6.9 shows $ 100.00 and ¥ 690.00.
                    mTvBoxDollarMoney.text = "${getString(R.string.dollar)} : $ ${BigDecimal(it.containerPrice.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP)}"
                    mTvBoxConversionRMBMoney.text = "${getString(R.string.conversion_of_rmb)} : ¥ ${BigDecimal(it.containerPrice).multiply(BigDecimal.valueOf(it.exchangeRate)).setScale(2, BigDecimal.ROUND_HALF_UP)}"

                    // The surcharge lines repeat the box computation with extraPrice: the dollar
                    // amount as given and the RMB amount as extraPrice times exchangeRate, both
                    // rounded half-up to two places.
                    mTvSurChargeDollarMoney.text = "${getString(R.string.surcharge)} ${getString(R.string.dollar)} : $ ${BigDecimal(it.extraPrice.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP)}"
                    mTvSurChargeConversionRMBMoney.text = "${getString(R.string.surcharge)} ${getString(R.string.conversion_of_rmb)} : ¥ ${BigDecimal(it.extraPrice).multiply(BigDecimal.valueOf(it.exchangeRate)).setScale(2, BigDecimal.ROUND_HALF_UP)}"

                    // The red-package deduction line appears only when discountPrice is above
                    // zero; "0" or a negative value hides it.
                    if (it.discountPrice.toDouble() > 0) {
                        mTvDeduction.visibility = View.VISIBLE
                        mTvDeduction.text = "${getString(R.string.pay_red_package)} : ¥ ${BigDecimal(it.discountPrice.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP)}"
                    } else mTvDeduction.visibility = View.GONE

                    // isDeposit 1 labels the payment as a deposit with its percent; any other
                    // value is labeled full payment.
                    mTvPaymentType.text = if (it.isDeposit == 1) {
                        "${getString(R.string.payment_type)} : ${getString(R.string.pay_deposit)} ${it.depositPercent}%"
                    } else {
                        "${getString(R.string.payment_type)} : ${getString(R.string.full_payment)}"
                    }

                    // The total matches the payment type: with a deposit it is that share of
                    // totalPriceRMB, otherwise the full amount. For example, totalPriceRMB "1000"
                    // with depositPercent 30 gives 1000 × 0.3 = 300.00, and with isDeposit 0 it
                    // gives 1000.00.
                    mTvTotalMoney.text = (if (it.isDeposit == 1)
                        BigDecimal(it.totalPriceRMB).multiply(BigDecimal.valueOf(it.depositPercent / 100.0))
                    else
                        BigDecimal(it.totalPriceRMB.toDouble())).setScale(2, BigDecimal.ROUND_HALF_UP).toString()

                    // logisticsStatus "0" hides the tracking strip. Otherwise the first four
                    // logistics entries name the four tabs, and the tab whose entry id equals
                    // logisticsStatus is highlighted. If several entries match, the last one wins;
                    // if none match, no tab is changed. A null list leaves the strip visible with
                    // its texts unchanged.
                    if (it.logisticsStatus == "0") mLayoutLogistics.visibility = View.GONE
                    else {
                        mLayoutLogistics.visibility = View.VISIBLE

                        val logisticsEntities = it.logistics
                        if (logisticsEntities != null) {
                            mTvStatus1.text = logisticsEntities[0].name
                            mTvStatus2.text = logisticsEntities[1].name
                            mTvStatus3.text = logisticsEntities[2].name
                            mTvStatus4.text = logisticsEntities[3].name

                            var index = 0
                            logisticsEntities.forEach { logistic ->
                                if (it.logisticsStatus == logistic.id) {
                                    updateStatusTabs(index)
                                }
                                index++
                            }
                        }
                    }

                    // The form fields are filled from inputInfo. submitForm reads the same fields
                    // back when the user leaves, so whatever is in them then is what gets sent.
                    mTvBillOfLadingNo.text = it.inputInfo.shippingNo
                    mTvNumber.text = it.orderId

                    mEtShipper.setText(it.inputInfo.shipper)
                    mEtConsignee.setText(it.inputInfo.consignee)
                    mEtNotifyParty.setText(it.inputInfo.notifyParty)
                    mEtPreCarriageBy.setText(it.inputInfo.preCarriage)
                    mEtPlaceOfReceipt.setText(it.inputInfo.receiptPlace)
                    mEtPlaceOfDelivery.setText(it.inputInfo.deliveryPlace)
                    mEtDestination.setText(it.inputInfo.destination)
                    mEtContainer.setText(it.inputInfo.container)
                    mEtSealNo.setText(it.inputInfo.sealNo)
                    mEtMarks.setText(it.inputInfo.marksNo)
                    mEtNumberOfBoxes.setText(it.inputInfo.packageNo)
                    mEtGoods.setText(it.inputInfo.packageKind)
                    mEtGrossWeight.setText(it.inputInfo.groossWeight)
                    mEtMeasurement.setText(it.inputInfo.measurement)
                    mEtNumberOfPackages.setText(it.inputInfo.containerTotalNumber)
                    // Prepaid and the departure date are shown in TextViews, and submitForm does
                    // not send them.
                    mTvPrepaid.text = it.inputInfo.prepaid
                    mEtPrepaidAt.setText(it.inputInfo.prepaidAt)
                    mEtPlaceOfIssus.setText(it.inputInfo.issuePlace)
                    mTvDeparture.text = it.inputInfo.confirmSailDate
                    mTvCopiesCount.text = it.inputInfo.ooriginalNo

                    // The upload button is visible in both branches. The thumbnail appears only
                    // when extraImage is non-blank, and Glide loads it into the view.
                    if (it.extraImage.isNullOrBlank()) {
                        mIvTelexRelease.visibility = View.GONE
                        mBtnTelexRelease.visibility = View.VISIBLE
                    } else {
                        mIvTelexRelease.visibility = View.VISIBLE
                        mBtnTelexRelease.visibility = View.VISIBLE
                        Glide.with(activity).load(it.extraImage).into(mIvTelexRelease)
                    }
                }
            }

            /**
             * Both error paths only show a toast, so a failed load leaves the content and buttons
             * as they were, including hidden if an action had hidden them before reloading.
             */
            override fun showError(msg: String, code: Int) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, msg)

            override fun hideLoading() = loadingDialog.dismiss()

            override fun onFailure(result: HttpResultEntity<OrderDetailEntity>) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, result.msg)
        }
    }

    // 舱位详情
    private val getDetailView by lazy {
        object : ShippingSpaceContract.ShippingDetailView {
            override fun showLoading() = loadingDialog.show()

            override fun onSuccess(result: HttpResultEntity<DetailEntity>) {
                detailEntity = result.data
                detailEntity?.let {
                    // The content scroll is shown only after this second response. This also
                    // undoes the hiding done by the action views before their reload.
                    mLayoutScroll.visibility = View.VISIBLE

                    Glide.with(activity).load(it.info.image).into(mIvImage)

                    mTvStart.text = it.info.startPortName
                    mTvEnd.text = it.info.endPortName
                    mTvDate.text = "${it.info.sailDate} ${it.info.sailWeek}"
                    mTvShipsName.text = it.info.shipName
                    mTvVoyageNumber.text = it.info.voyageNumber

                    // The extra-info block is hidden only when every optional field is empty; the
                    // transfer port counts only when isTransfer is 1. Inside the block, each row
                    // is switched on when its field is non-empty and otherwise keeps whatever
                    // state it already had.
                    if (it.info.startWharf.isEmpty() && it.info.endWharf.isEmpty() && it.info.customsAt.isEmpty() &&
                            it.info.portAt.isEmpty() && (it.info.isTransfer != 1 || it.info.transferPort.isEmpty()) &&
                            it.info.voyage.isEmpty() && it.info.remark.isEmpty()) mLayoutMore.visibility = View.GONE
                    else {
                        mLayoutMore.visibility = View.VISIBLE
                        when {
                            it.info.startWharf.isNotEmpty() -> {
                                mLayoutLoadingDock.visibility = View.VISIBLE
                                mTvLoadingDock.text = it.info.startWharf
                            }
                        }

                        when {
                            it.info.endWharf.isNotEmpty() -> {
                                mLayoutUnloadingDock.visibility = View.VISIBLE
                                mTvUnloadingDock.text = it.info.endWharf
                            }
                        }

                        when {
                            it.info.customsAt.isNotEmpty() -> {
                                mLayoutInterceptionTime.visibility = View.VISIBLE
                                mTvInterceptionTime.text = it.info.customsAt
                            }
                        }

                        when {
                            it.info.portAt.isNotEmpty() -> {
                                mLayoutPortInterceptionTime.visibility = View.VISIBLE
                                mTvPortInterceptionTime.text = it.info.portAt
                            }
                        }

                        when {
                            it.info.isTransfer == 1 && it.info.transferPort.isNotEmpty() -> {
                                mLayoutTransitPort.visibility = View.VISIBLE
                                mTvTransitPort.text = it.info.transferPort
                            }
                        }

                        when {
                            it.info.voyage.isNotEmpty() -> {
                                mLayoutVoyage.visibility = View.VISIBLE
                                mTvVoyage.text = "${it.info.voyage}${getString(R.string.day)}"
                            }
                        }

                        when {
                            it.info.remark.isNotEmpty() -> {
                                // A remark also opens the other-info block that onMoreClick
                                // toggles.
                                mLayoutOther.visibility = View.VISIBLE
                                mTvOthers.text = it.info.remark
                            }
                        }
                    }

                    mTvContact.text = it.info.telephone
                    mTvEmail.text = it.info.email

                    mTvShippingName.text = it.info.shipName
                    mTvShippingCompany.text = it.info.companyShipName
                    mTvEstimatedSailingDate.text = "${it.info.sailDate} ${it.info.sailWeek}"
                    mTvPortOfLoading.text = it.info.startPortName
                    mTvPortOfDischarge.text = it.info.endPortName
                    mTvShippingVoyage.text = "${it.info.voyage}${getString(R.string.day)}"

                    // Buttons are only switched on here, never hidden; the action views hide all
                    // five before each reload. Status 1 offers cancel, change and pay. Status 2
                    // offers cancel and change, then changeStatus narrows that: 1 hides cancel and
                    // greys out change with the change-examine text, 4 does the reverse for
                    // cancel, 7 replaces both with refund confirm, and 10 replaces both with
                    // resign confirm.
                    orderDetailEntity?.apply {
                        when (status) {
                            1 -> {
                                mBtnCancel.visibility = View.VISIBLE
                                mBtnChange.visibility = View.VISIBLE
                                mBtnPay.visibility = View.VISIBLE
                            }

                            2 -> {
                                mBtnCancel.visibility = View.VISIBLE
                                mBtnChange.visibility = View.VISIBLE

                                when (changeStatus) {
                                    1 -> {
                                        mBtnCancel.visibility = View.GONE
                                        mBtnChange.setBackgroundColor(ContextCompat.getColor(context, R.color.color_999999))
                                        mBtnChange.isEnabled = false
                                        mBtnChange.text = getString(R.string.order_status_change_examine)
                                    }

                                    4 -> {
                                        mBtnChange.visibility = View.GONE
                                        mBtnCancel.setBackgroundColor(ContextCompat.getColor(context, R.color.color_999999))
                                        mBtnCancel.isEnabled = false
                                        mBtnCancel.text = getString(R.string.order_status_cancel_examine)
                                    }

                                    7 -> {
                                        mBtnCancel.visibility = View.GONE
                                        mBtnChange.visibility = View.GONE
                                        mBtnRefundConfirm.visibility = View.VISIBLE
                                    }

                                    10 -> {
                                        mBtnCancel.visibility = View.GONE
                                        mBtnChange.visibility = View.GONE
                                        mBtnResignConfirm.visibility = View.VISIBLE
                                    }
                                }
                            }

                            // Status 3 shows pay disabled with the finished label, and status 4
                            // shows cancel disabled and grey with the cancelled label.
                            3 -> {
                                mBtnPay.visibility = View.VISIBLE
                                mBtnPay.text = getString(R.string.order_status_finish)
                                mBtnPay.isEnabled = false
                            }

                            4 -> {
                                mBtnCancel.visibility = View.VISIBLE
                                mBtnCancel.setBackgroundColor(ContextCompat.getColor(context, R.color.color_999999))
                                mBtnCancel.text = getString(R.string.order_status_cancel)
                                mBtnCancel.isEnabled = false
                            }

                            // Status 5 uses the refund button as a disabled notice. Its text names
                            // both the refund and redress prices when redressPrice is above zero
                            // and the refund price alone otherwise, the same rule as
                            // onRefundConfirmClick. Status 6 shows the resign button, whose click
                            // opens the replacement order.
                            5 -> {
                                mBtnRefundConfirm.visibility = View.VISIBLE
                                mBtnRefundConfirm.setBackgroundColor(ContextCompat.getColor(context, R.color.color_999999))

                                mBtnRefundConfirm.text = if (!redressPrice.isNullOrBlank() && redressPrice.toDouble() > 0)
                                    String.format(getString(R.string.refund_tips_redress), refundPrice, redressPrice)
                                else
                                    String.format(getString(R.string.refund_tips), refundPrice)

                                mBtnRefundConfirm.isEnabled = false
                            }

                            6 -> {
                                mBtnResignConfirm.visibility = View.VISIBLE
                                mBtnResignConfirm.text = getString(R.string.resign_new_shipping_tips)
                            }
                        }
                    }
                }
            }

            override fun showError(msg: String, code: Int) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, msg)

            override fun hideLoading() = loadingDialog.dismiss()

            override fun onFailure(result: HttpResultEntity<DetailEntity>) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, result.msg)
        }
    }

    /**
     * Highlights tab i of four and resets the others. For i = 2 the third dot is visible and the
     * third label is bold, 16 sp and blue, while the other dots are invisible and their labels
     * plain, 14 sp and grey. An i outside 0..3 leaves every tab in the plain state.
     */
    private fun updateStatusTabs(i: Int) {
        val ivDotList = arrayListOf<ImageView>(mIvStatus1, mIvStatus2, mIvStatus3, mIvStatus4)
        val tvDotList = arrayListOf<TextView>(mTvStatus1, mTvStatus2, mTvStatus3, mTvStatus4)

        var index = 0
        ivDotList.forEach {
            if (index == i) it.visibility = View.VISIBLE else it.visibility = View.INVISIBLE
            index++
        }

        index = 0
        tvDotList.forEach {
            if (index == i) {
                it.paint.isFakeBoldText = true
                it.textSize = 16f
                it.setTextColor(ContextCompat.getColor(context, R.color.blue))
            } else {
                it.paint.isFakeBoldText = false
                it.textSize = 14f
                it.setTextColor(ContextCompat.getColor(context, R.color.color_999999))
            }
            index++
        }
    }

    // 提交账单的基础信息
    private val updateOrderShippingInfoView by lazy {
        object : ShippingSpaceContract.ShippingSubmitBillView {
            override fun showLoading() = loadingDialog.show()

            override fun onSuccess(result: HttpResultEntity<String>) {
                // Closing here completes the back press that began in submitForm; until this
                // answer arrives, the screen stays open.
                finish()
            }

            // A request that did not go through keeps the screen and its edits; back sends them
            // again.
            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            // The server refused the bill (e.g. the order can no longer be changed): sending it
            // again would be refused too, so the screen says why and closes.
            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, result.msg)
                finish()
            }
        }
    }

    // 取消订单
    private val cancelOrderView by lazy {
        object : ShippingSpaceContract.ShippingCancelOrderView {
            override fun showLoading() = loadingDialog.show()

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, getString(R.string.cancel_success))
                // The content and all five buttons are hidden before the reload, so getDetailView
                // rebuilds them from the new status rather than adding to buttons left over from
                // the old one.
                mLayoutScroll.visibility = View.GONE
                mBtnCancel.visibility = View.GONE
                mBtnChange.visibility = View.GONE
                mBtnPay.visibility = View.GONE
                mBtnRefundConfirm.visibility = View.GONE
                mBtnResignConfirm.visibility = View.GONE
                mGetOrderDetailPresenter.loadOrderDetail(mOrderId)
            }

            override fun showError(msg: String, code: Int) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, msg)

            override fun hideLoading() = loadingDialog.dismiss()

            override fun onFailure(result: HttpResultEntity<String>) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, result.msg)
        }
    }

    // 改价，修改费用支出
    private val changeContainerView = object : ShippingSpaceContract.ShippingSubmitContainersView {
        override fun showLoading() {
            loadingDialog.show()
        }

        override fun onSuccess(result: HttpResultEntity<String>) {
            ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, getString(R.string.update_success))
            // Same hide-and-reload as after a cancel, with the update_success message.
            mLayoutScroll.visibility = View.GONE
            mBtnCancel.visibility = View.GONE
            mBtnChange.visibility = View.GONE
            mBtnPay.visibility = View.GONE
            mBtnRefundConfirm.visibility = View.GONE
            mBtnResignConfirm.visibility = View.GONE
            mGetOrderDetailPresenter.loadOrderDetail(mOrderId)
        }

        override fun showError(msg: String, code: Int) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, msg)

        override fun hideLoading() = loadingDialog.dismiss()

        override fun onFailure(result: HttpResultEntity<String>) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, result.msg)
    }

    // 上传图片
    private val uploadView by lazy {

        object : HomeContract.UploadView {
            override fun showLoading() = loadingDialog.show()

            override fun onSuccess(result: HttpResultEntity<UploadEntity>) {
                result.data?.let {
                    // Only the state "SUCCESS" goes on: showUrl is kept for display, and url is
                    // sent to the server with the order id. Any other state is shown as a toast,
                    // word for word. Null data does nothing.
                    if (it.state == "SUCCESS") {
                        uploadedImageUrl = it.showUrl
                        // 提交图片数据到后台
                        mAddTelexReleasePresenter.uploadExtraImage(mOrderId, it.url)
                    } else ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, it.state)
                }
            }

            override fun showError(msg: String, code: Int) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, msg)

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<UploadEntity>) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, result.msg)
        }
    }

    // 保存电放图片
    private val addOrderExtraImageView by lazy {
        object : ShippingSpaceContract.ShippingExtraImageView {
            override fun showLoading() = loadingDialog.show()

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, getString(R.string.upload_success))
                // The order's image is replaced in memory, so a later thumbnail tap previews the
                // new image without a reload. A missing display URL stores an empty string, which
                // onTelexReleaseImageClick treats as no image.
                orderDetailEntity?.extraImage = if (uploadedImageUrl.isNullOrBlank()) "" else uploadedImageUrl!!
                mIvTelexRelease.visibility = View.VISIBLE
                Glide.with(activity).load(orderDetailEntity?.extraImage).into(mIvTelexRelease)
            }

            override fun showError(msg: String, code: Int) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, msg)

            override fun hideLoading() = loadingDialog.dismiss()

            override fun onFailure(result: HttpResultEntity<String>) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, result.msg)
        }
    }

    // 确认退单
    private val confirmRefundView by lazy {
        object : ShippingSpaceContract.ShippingRefundView {
            override fun showLoading() = loadingDialog.show()

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, getString(R.string.update_success))
                // Same hide-and-reload as after a cancel, with the update_success message.
                mLayoutScroll.visibility = View.GONE
                mBtnCancel.visibility = View.GONE
                mBtnChange.visibility = View.GONE
                mBtnPay.visibility = View.GONE
                mBtnRefundConfirm.visibility = View.GONE
                mBtnResignConfirm.visibility = View.GONE
                mGetOrderDetailPresenter.loadOrderDetail(mOrderId)
            }

            override fun showError(msg: String, code: Int) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, msg)

            override fun hideLoading() = loadingDialog.dismiss()

            override fun onFailure(result: HttpResultEntity<String>) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, result.msg)
        }
    }

    // 确认放空单
    private val resignView = object : ShippingSpaceContract.ShippingResignView {
        override fun showLoading() {
            loadingDialog.show()
        }

        override fun onSuccess(result: HttpResultEntity<String>) {
            ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, getString(R.string.update_success))
            // Same hide-and-reload as after a cancel, with the update_success message.
            mLayoutScroll.visibility = View.GONE
            mBtnCancel.visibility = View.GONE
            mBtnChange.visibility = View.GONE
            mBtnPay.visibility = View.GONE
            mBtnRefundConfirm.visibility = View.GONE
            mBtnResignConfirm.visibility = View.GONE
            mGetOrderDetailPresenter.loadOrderDetail(mOrderId)
        }

        override fun showError(msg: String, code: Int) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, msg)

        override fun hideLoading() = loadingDialog.dismiss()

        override fun onFailure(result: HttpResultEntity<String>) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, result.msg)

    }

    /**
     * The share only goes out when the response carries data; null data leaves wxSharePending
     * false, so a later share result is ignored here.
     */
    private val getShareCodeView by lazy {
        object : ShippingSpaceContract.ShippingShareView {
            override fun showLoading() = loadingDialog.show()

            override fun onSuccess(result: HttpResultEntity<ShareEntity>) {
                result.data?.let {
                    // assistEditorType 0, 1 and 2 each get their own title, and -1 or any other
                    // value gets the generic one. The description is fixed, and the link is the
                    // order assist URL built from the returned share code.
                    val title = when (assistEditorType) {
                        0 -> "运输详情协助编辑"
                        1 -> "货物详情协助编辑"
                        2 -> "运费其他协助编辑"
                        else -> "协助编辑"
                    }
                    // The pending flag is set before sharing so that onWxShare accepts the result.
                    // The loading dialog shown here is also passed to the share call, and
                    // onWxShare dismisses it.
                    wxSharePending = true
                    loadingDialog.show()
                    WeChatShare.getInstance().shareWebpage(loadingDialog, title,
                            "协助编辑",
                            HttpManager.getInstance().getOrderAssistUrl(it.shareCode),
                            false)
                }
            }

            override fun showError(msg: String, code: Int) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, msg)

            override fun hideLoading() = loadingDialog.dismiss()

            override fun onFailure(result: HttpResultEntity<ShareEntity>) = ToastUtil.showToast(this@ShippingSpaceOrderDetailActivity, result.msg)
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block must
     * stay after every view it attaches. changeContainerView and resignView are plain properties,
     * and attaching them before their declaration would pass null. Reading each lazy presenter and
     * view here creates all of them during construction.
     */
    init {
        mGetOrderDetailPresenter.attachView(getOrderDetailView)
        mGetDetailPresenter.attachView(getDetailView)
        mUpdateOrderPresenter.attachView(updateOrderShippingInfoView)
        mCancelOrderPresenter.attachView(cancelOrderView)
        mChangeOrderPresenter.attachView(changeContainerView)
        mUploadPresenter.attachView(uploadView)
        mAddTelexReleasePresenter.attachView(addOrderExtraImageView)
        mRefundPresenter.attachView(confirmRefundView)
        mResignPresenter.attachView(resignView)
        mGetShareCodePresenter.attachView(getShareCodeView)
    }
}
