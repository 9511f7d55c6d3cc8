/*
 * Shows one container-truck order, fetched by the id passed in the launch intent, and offers
 * actions on it: stop or start calling trucks, cancel, pay, and attach two photos. Presenters get
 * their view callbacks in the init block and are detached in onDestroy. initView sends the first
 * detail request; its success callback fills every view, keeps the entity in orderDetail and shows
 * buttons by status. Each action's success callback requests the detail again. A photo passes from
 * picker to permission request, camera or album, onActivityResult, compression, a file upload and
 * then an order-image request, with imageType and imageUrl carrying state between these
 * asynchronous steps.
 */
package com.norretix.seato.ui.activity.containertruck

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.config.AppConfig
import com.norretix.seato.mvp.contract.ContainerTruckContract
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.contract.LocationContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.UploadEntity
import com.norretix.seato.mvp.model.entity.containertruck.OrderDetailEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerSubTotalEntity
import com.norretix.seato.mvp.presenter.UploadPresenter
import com.norretix.seato.mvp.presenter.containertruck.OrderCancelPresenter
import com.norretix.seato.mvp.presenter.containertruck.CancelTruckPresenter
import com.norretix.seato.mvp.presenter.containertruck.GetOrderDetailPresenter
import com.norretix.seato.mvp.presenter.containertruck.StartCallCarPresenter
import com.norretix.seato.mvp.presenter.containertruck.UploadImagesPresenter
import com.norretix.seato.service.CallCarService
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckOrderDetailAdapter
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckSubTotalAdapter
import com.norretix.seato.ui.dialog.CallCarDialog
import com.norretix.seato.ui.dialog.CustomDialog
import com.norretix.seato.ui.dialog.PhotoPickerDialog
import com.norretix.seato.util.HashUtil
import com.norretix.seato.util.PermissionHelper
import com.norretix.seato.util.PhotoUtil
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.compress.CompressListener
import com.norretix.seato.util.compress.ImageCompressor
import com.norretix.seato.util.ToastUtil
import com.norretix.seatodriver.mvp.presenter.location.LogPresenter
import kotlinx.android.synthetic.main.activity_container_truck_order_detail.*
import java.io.File
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Every presenter view is attached in the constructor, before the layout exists, so callbacks that
 * touch synthetic view properties rely on requests starting no earlier than initView.
 */
class ContainerTruckOrderDetailActivity : BaseActivity() {

    /**
     * start stores the id under the "orderId" extra key, which mOrderId reads back, so the two key
     * strings must stay identical.
     */
    companion object Launcher {
        fun start(activity: AppCompatActivity, orderId: String) {
            val intent = Intent(activity, ContainerTruckOrderDetailActivity::class.java)
                    .putExtra("orderId", orderId)
            activity.startActivity(intent)
        }
    }

    /**
     * Read lazily on first use, which happens in initView or later callbacks, when the launch
     * intent is available.
     */
    private val mOrderId by lazy { intent.getStringExtra("orderId") }

    /**
     * Each presenter is lazy, but the init block touches every one of them, so all are in fact
     * created during construction.
     */
    private val mGetOrderDetailPresenter by lazy { GetOrderDetailPresenter() }
    private val mCancelCallCarPresenter by lazy { OrderCancelPresenter() }
    private val mStartCallCarPresenter by lazy { StartCallCarPresenter() }
    private val mCancelOrderPresenter by lazy { CancelTruckPresenter() }

    private val mLogPresenter by lazy { LogPresenter() }

    private val mUploadPresenter by lazy { UploadPresenter() }
    private val mUploadImagePresenter by lazy { UploadImagesPresenter() }

    /**
     * Stays null until the first successful detail response. The photo tile handlers return early
     * while it is null, and upload callbacks write the new image URLs into it so later taps see
     * them.
     */
    private var orderDetail: OrderDetailEntity? = null

    /**
     * photoDir and photoFileName are set only on the camera path and are joined in
     * onActivityResult for camera and crop results, so they must hold the same values used when
     * the photo was taken.
     */
    private var photoDir: String? = null
    private var photoFileName: String? = null
    /**
     * Local path of the picked or captured image, taken from the PhotoUtil result extras before
     * compression.
     */
    private var photoPath: String? = null

    /**
     * The display URL (showUrl) from the file upload, kept until the second request succeeds and
     * then copied into goodsImage or containerImage.
     */
    private var imageUrl: String? = null

    // 0: incoming goods photo, 1: suitcase photo
    private var imageType = 0

    /**
     * Binds an anonymous view to each presenter; the callbacks share orderDetail, imageType and
     * imageUrl with the click handlers below.
     */
    init {
        mGetOrderDetailPresenter.attachView(object : ContainerTruckContract.OrderDetailView {
            // Hides all four action buttons on every reload so that the status switch in onSuccess
            // only turns on the ones that apply; mTvFinancialPay is not reset here.
            override fun showLoading() {
                loadingDialog.show()
                mBtnStop.visibility = View.GONE
                mBtnCallCar.visibility = View.GONE
                mBtnCancel.visibility = View.GONE
                mBtnPay.visibility = View.GONE
            }

            override fun onSuccess(result: HttpResultEntity<OrderDetailEntity>) {
                // If data is null the let block is skipped, so the screen keeps its old values and
                // every action button stays hidden after showLoading.
                orderDetail = result.data
                orderDetail?.let {
                    // Logs a view event on every successful load, including reloads triggered by
                    // the action callbacks.
                    mLogPresenter.addLog("view/truck", "")
                    // Joins the address parts with hyphens and appends the street only when it is
                    // not blank, so province A, city B, district C gives "A-B-C", or "A-B-C-D"
                    // with street D.
                    mTvPackingAddress.text = if (it.startStreetName.isNullOrBlank()) {
                        "${it.startProvinceName}-${it.startCityName}-${it.startDistName}"
                    } else {
                        "${it.startProvinceName}-${it.startCityName}-${it.startDistName}-${it.startStreetName}"
                    }
                    mTvTowingAddress.text = it.yardName
                    // Expands the per-category counts into one row per container: num = 2 and
                    // largeNum = 1 give three rows, two flagged false and one flagged true, and
                    // all three share the same YardContainerEntity instance.
                    var containers: MutableList<YardContainerSubTotalEntity> = mutableListOf()
                    it.containers.forEach {
                        // Only category id, name, price, large price and divide weight come from
                        // the response; the other fields are fixed as "0", "" and 0, and a null or
                        // blank largePrice becomes "0".
                        val container = YardContainerEntity("0", it.value.categoryId, it.value.name, "",
                                it.value.price,it.value.largePrice.run { if (isNullOrBlank()) "0" else it.value.largePrice },
                                it.value.divideWeight, 0,"0")
                        for (i in 0 until it.value.num) {
                            containers.add(YardContainerSubTotalEntity(container, false))
                        }
                        for (i in 0 until it.value.largeNum) {
                            containers.add(YardContainerSubTotalEntity(container, true))
                        }
                    }
                    mLvContainerSubTotalDisplay.adapter = ContainerTruckSubTotalAdapter(context, false, containers)
                    // Parses totolPrice as a BigDecimal and rounds half up to two places, so
                    // "12.345" shows as "12.35" and "7" as "7.00"; a non-numeric string would
                    // throw NumberFormatException.
                    mTvTotalMoney.text = BigDecimal(it.totolPrice).setScale(2, BigDecimal.ROUND_HALF_UP).toString()

                    mTvOceanVessel.text = it.shipName
                    mTvVoyageNumber.text = it.voyageNumber
                    mTvDetailedAddress.text = it.startAddress
                    mTvBillOfLadingNo.text = it.shippingNo
                    mTvContactPeople.text = it.trueName
                    mTvContactNumber.text = it.mobile
                    // endPortTime holds seconds as a string and is multiplied by 1000 for Date, so
                    // "60" becomes 60000 ms. An empty or non-positive value leaves the text as it
                    // was, and a non-numeric one would throw NumberFormatException.
                    if (it.endPortTime.isNotEmpty() && it.endPortTime.toLong() > 0) {
                        mTvPortCuttingTime.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(it.endPortTime.toLong() * 1000)).toString()
                    }

                    // A blank image URL shows the tile as white with a grey icon and text, and any
                    // stored URL shows it as orange with white icon and text; the upload success
                    // callback applies the same orange styling.
                    if (it.goodsImage.isNullOrBlank()) {
                        mLayoutIncomingGoods.setBackgroundResource(R.drawable.bg_round_white_all_radius)
                        mIvIncomingGoods.setImageResource(R.drawable.ic_incoming_goods)
                        mTvIncomingGoods.setTextColor(ContextCompat.getColor(context, R.color.color_999999))
                    } else {
                        mLayoutIncomingGoods.setBackgroundResource(R.drawable.bg_round_orange_all_radius)
                        mIvIncomingGoods.setImageResource(R.drawable.ic_incoming_goods_white)
                        mTvIncomingGoods.setTextColor(ContextCompat.getColor(context, R.color.white))
                    }
                    if (it.containerImage.isNullOrBlank()) {
                        mLayoutSuitcase.setBackgroundResource(R.drawable.bg_round_white_all_radius)
                        mIvSuitcase.setImageResource(R.drawable.ic_suitcase)
                        mTvSuitcase.setTextColor(ContextCompat.getColor(context, R.color.color_999999))
                    } else {
                        mLayoutSuitcase.setBackgroundResource(R.drawable.bg_round_orange_all_radius)
                        mIvSuitcase.setImageResource(R.drawable.ic_suitcase_white)
                        mTvSuitcase.setTextColor(ContextCompat.getColor(context, R.color.white))
                    }
                    // The truck list adapter receives the order status alongside the trucks.
                    mLvDisplay.adapter = ContainerTruckOrderDetailAdapter(context, it.status, it.trucks)

                    // Turns on the buttons each status allows. For 1, pay is offered only when
                    // financialId is empty or "0", otherwise the financial-pay label shows. For 3
                    // and 5 the pay or cancel button is reused as a disabled status label. Any
                    // other value leaves every button hidden.
                    when (it.status) {
                        0 -> {
                            mBtnStop.visibility = View.VISIBLE
                            mBtnCancel.visibility = View.VISIBLE
                        }
                        1 -> {
                            mBtnCancel.visibility = View.VISIBLE
                            if (it.financialId.isEmpty() || it.financialId == "0") {
                                mBtnPay.visibility = View.VISIBLE
                                mTvFinancialPay.visibility = View.INVISIBLE
                            } else {
                                mBtnPay.visibility = View.GONE
                                mTvFinancialPay.visibility = View.VISIBLE
                            }
                        }
                        2 -> {
                            mBtnCancel.visibility = View.VISIBLE
                        }
                        3 -> {
                            mBtnPay.visibility = View.VISIBLE
                            mBtnPay.text = getString(R.string.order_status_finish)
                            mBtnPay.isEnabled = false
                        }
                        4 -> {
                            mBtnCallCar.visibility = View.VISIBLE
                            mBtnCancel.visibility = View.VISIBLE
                        }
                        5 -> {
                            mBtnCancel.visibility = View.VISIBLE
                            mBtnCancel.setBackgroundColor(ContextCompat.getColor(context, R.color.color_999999))
                            mBtnCancel.text = getString(R.string.order_status_cancel)
                            mBtnCancel.isEnabled = false
                        }
                        else -> {

                        }
                    }
                }
            }

            // Errors only toast; the action buttons stay hidden because showLoading already
            // removed them.
            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<OrderDetailEntity>) {
                ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, result.msg)
            }
        })

        // Used by both the stop button and the cancel choice in CallCarDialog. On success it
        // toasts, stops CallCarService for this order and reloads the detail so the buttons follow
        // the new status.
        mCancelCallCarPresenter.attachView(object : ContainerTruckContract.CancelCallView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, getString(R.string.cancel_success))
                CallCarService.requestStop(context, mOrderId)
                mGetOrderDetailPresenter.getOrderDetail(mOrderId)
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, result.msg)
            }
        })

        // On success it reloads the detail and opens CallCarDialog. Choosing cancel there goes
        // through mCancelCallCarPresenter, and confirming opens the my-orders screen.
        mStartCallCarPresenter.attachView(object : ContainerTruckContract.StartCallCarView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                mGetOrderDetailPresenter.getOrderDetail(mOrderId)
                CallCarDialog(context, mOrderId, object : CallCarDialog.CallCarListener {
                    override fun onCancel() {
                        mCancelCallCarPresenter.cancelOrder(mOrderId)
                    }

                    override fun onConfirm() {
                        ContainerTruckMyOrderActivity.start(activity)
                        // finishAffinity finishes this activity and the ones below it in the task
                        // that share its affinity, so back navigation will not return here.
                        finishAffinity()
                    }
                }).show()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, result.msg)
            }
        })

        // Handles success the same way as the cancel-call view, with a toast, a service stop and a
        // reload; only the request sent by the presenter differs.
        mCancelOrderPresenter.attachView(object : ContainerTruckContract.CancelTruckView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, getString(R.string.cancel_success))
                CallCarService.requestStop(context, mOrderId)
                mGetOrderDetailPresenter.getOrderDetail(mOrderId)
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, result.msg)
            }
        })

        // All callbacks are empty, so log requests show no loading state and their results and
        // errors are not reported to the user.
        mLogPresenter.attachView(object : LocationContract.LogView {
            override fun showLoading() {

            }

            override fun onSuccess(result: HttpResultEntity<String>) {

            }

            override fun showError(msg: String, code: Int) {

            }

            override fun hideLoading() {

            }

            override fun onFailure(result: HttpResultEntity<String>) {

            }

        })

        // First upload step. When the response state is "SUCCESS" it keeps showUrl for display and
        // sends url to the order-image request, in the goods slot when imageType is 0 and in the
        // container slot otherwise; any other state text is toasted as is.
        mUploadPresenter.attachView(object : HomeContract.UploadView{
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<UploadEntity>) {
                result.data?.let {
                    if (it.state == "SUCCESS") {
                        imageUrl = it.showUrl
                        if (imageType == 0) {
                            mUploadImagePresenter.uploadImages(orderDetail!!.orderId, it.url ,"")
                        } else {
                            mUploadImagePresenter.uploadImages(orderDetail!!.orderId, "" ,it.url)
                        }
                    } else {
                        ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, it.state)
                    }
                }
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<UploadEntity>) {
                ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, result.msg)
            }
        })

        // Second upload step. On success it stores imageUrl in the slot chosen by imageType and
        // paints that tile orange, so the next tap on the tile opens ContainerTruckPhotoActivity
        // instead of the picker.
        mUploadImagePresenter.attachView(object : ContainerTruckContract.UploadImagesView{
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, getString(R.string.upload_success))
                if (imageType == 0) {
                    // Inside run the receiver is imageUrl, so a null or blank URL is stored as ""
                    // and the tile still turns orange.
                    orderDetail?.goodsImage = imageUrl.run { if (isNullOrBlank()) "" else imageUrl!! }
                    mLayoutIncomingGoods.setBackgroundResource(R.drawable.bg_round_orange_all_radius)
                    mIvIncomingGoods.setImageResource(R.drawable.ic_incoming_goods_white)
                    mTvIncomingGoods.setTextColor(ContextCompat.getColor(context, R.color.white))
                } else {
                    orderDetail?.containerImage = imageUrl.run { if (isNullOrBlank()) "" else imageUrl!! }
                    mLayoutSuitcase.setBackgroundResource(R.drawable.bg_round_orange_all_radius)
                    mIvSuitcase.setImageResource(R.drawable.ic_suitcase_white)
                    mTvSuitcase.setTextColor(ContextCompat.getColor(context, R.color.white))
                }
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, result.msg)
            }
        })
    }

    /**
     * BaseActivity inflates this layout before calling initView.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_container_truck_order_detail
    }

    /**
     * Sets up both lists before the first request so the adapters set in the detail callback have
     * layout managers.
     */
    override fun initView() {
        RecyclerViewUtil.initRecyclerView(mLvContainerSubTotalDisplay)

        // Each truck item gets the large dimension on left, right and bottom, and on top only at
        // position 0. With size 16 px, item 0 has top 16, item 1 has top 0, and the gap between
        // them is just item 0's 16 px bottom instead of 32 px.
        RecyclerViewUtil.initRecyclerView(mLvDisplay, RecyclerView.VERTICAL, RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.RectProvider {
            override fun getItemRect(position: Int): Rect {
                val size = resources.getDimensionPixelOffset(R.dimen.large)
                val top = if (position == 0) size else 0
                return Rect(size, top, size, size)
            }
        }))

        // First detail load; every later reload comes from action callbacks or request code 0.
        mGetOrderDetailPresenter.getOrderDetail(mOrderId)
    }

    /**
     * Only PhotoUtil's album, camera and crop requests reach the result handling below; codes this
     * activity does not know go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Requests 0, 1 and 2 return early and never reach the photo handling below. Requests 1
        // and 2 match the last argument passed to ContainerTruckPhotoActivity.startForResult for the two
        // image slots.
        val result: PhotoUtil.PhotoResult = when (requestCode) {
            // Reloads the detail only when the returned activity reports RESULT_OK.
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    mGetOrderDetailPresenter.getOrderDetail(mOrderId)
                }
                return
            }
            // Replaces the stored goods image URL from the "image" extra, so the next tile tap
            // chooses between viewer and picker from the new value; tile colours are not changed
            // here.
            1 -> {
                data?.let {
                    if (resultCode == Activity.RESULT_OK) {
                        orderDetail?.goodsImage = data.getStringExtra("image")
                    }
                }
                return
            }
            2 -> {
                data?.let {
                    if (resultCode == Activity.RESULT_OK) {
                        orderDetail?.containerImage = data.getStringExtra("image")
                    }
                }
                return
            }
            PhotoUtil.REQUEST_ALBUM -> PhotoUtil.handleGalleryResult(activity, requestCode,
                    resultCode, data)
            // The camera and crop handlers need the file path built when the photo was taken,
            // which is why photoDir and photoFileName are kept in fields.
            PhotoUtil.REQUEST_CAMERA -> PhotoUtil.handleCameraResult(activity, requestCode,
                    resultCode, data, photoDir + photoFileName)
            PhotoUtil.REQUEST_CROP -> PhotoUtil.handleCropResult(activity, requestCode,
                    resultCode, data, photoDir + photoFileName)
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
                return
            }
        }
        // A null result field means nothing is shown.
        result.result?.let {
            when (it) {
                PhotoUtil.Result.SUCCESS -> {
                    // The handler returns the final image path in the "_path" extra.
                    photoPath = result.extras.getString("_path")
                    // Compresses into AppConfig.photoCacheDir with maxSize 200 and shows the
                    // loading dialog while it runs; the compressed file then starts the two-step
                    // upload.
                    ImageCompressor
                            .with(context)
                            .load(photoPath)
                            .maxSize(200)
                            .setTargetDir(AppConfig.photoCacheDir)
                            .setCompressListener(object : CompressListener {
                                override fun onStart() {
                                    loadingDialog.show()
                                }

                                override fun onSuccess(file: File?) {
                                    loadingDialog.dismiss()
                                    // Passes "orders_truck" as both string arguments of the
                                    // upload; its success callback chains into the order-image
                                    // request.
                                    mUploadPresenter.uploadFile("orders_truck", "orders_truck", file!!)
                                }

                                override fun onError(e: Throwable?) {
                                    loadingDialog.dismiss()
                                    ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, getString(R.string.photo_compress_error))
                                }
                            })
                            .compress()
                }
                // Each non-success result has its own toast; unmatched values do nothing.
                PhotoUtil.Result.ERROR -> ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, getString(R.string.photo_error))
                PhotoUtil.Result.CANCEL -> ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, getString(R.string.photo_cancel))
                PhotoUtil.Result.NO_DATA -> ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, getString(R.string.photo_no_data))
                PhotoUtil.Result.NO_PERMISSION -> ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, getString(R.string.photo_no_permission))
                PhotoUtil.Result.SD_UNAVAILABLE -> ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, getString(R.string.photo_sd_unavailable))
                else -> {

                }
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    /**
     * Ignored until the detail has loaded. With no goods image it starts the picker, otherwise it
     * opens the photo screen with request code 1, whose result updates goodsImage.
     */
    fun onIncomingGoodsClick(v: View) {
        if (orderDetail == null) return
        if (orderDetail?.goodsImage.isNullOrBlank()) {
            // Must be set before picking, because compression and both upload callbacks read it
            // later to choose the goods slot.
            imageType = 0
            PhotoPickerDialog(context, object : PhotoPickerDialog.OnPhotoSourceListener {
                override fun onPhotoSourceSelected(source: Int) {
                    // The same three permissions are requested for camera and album alike; a
                    // denial only shows a toast.
                    PermissionHelper.PermissionRequest.with(activity)
                            .permissions(Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                            .callback(object : PermissionHelper.PermissionCallback {
                                override fun onGranted() {
                                    when (source) {
                                        0 -> {
                                            // A new file name is built from a hash of the current
                                            // time plus ".png" and stored in the fields so
                                            // onActivityResult can rebuild the same path.
                                            photoDir = AppConfig.photoCacheDir
                                            photoFileName = HashUtil.digest(System.currentTimeMillis().toString()) + ".png"
                                            PhotoUtil.takePhoto(context, photoDir, photoFileName)
                                        }
                                        // The album source needs no target file; the path comes
                                        // back in the result.
                                        1 -> PhotoUtil.pickFromAlbum(context)
                                        else -> {

                                        }
                                    }
                                }

                                override fun onDenied() {
                                    ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, getString(R.string.no_permission))
                                }
                            })
                            .request()
                }
            }).show()
        } else {
            ContainerTruckPhotoActivity.startForResult(activity, orderDetail!!.orderId, orderDetail!!.goodsImage, 0, 1)
        }
    }

    /**
     * Same flow as the goods tile, with imageType 1 for the container slot and request code 2 for
     * the photo screen.
     */
    fun onSuitcaseClick(v: View) {
        if (orderDetail == null) return
        if (orderDetail?.containerImage.isNullOrBlank()) {
            imageType = 1
            PhotoPickerDialog(context, object : PhotoPickerDialog.OnPhotoSourceListener {
                override fun onPhotoSourceSelected(source: Int) {
                    PermissionHelper.PermissionRequest.with(activity)
                            .permissions(Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                            .callback(object : PermissionHelper.PermissionCallback {
                                override fun onGranted() {
                                    when (source) {
                                        0 -> {
                                            photoDir = AppConfig.photoCacheDir
                                            photoFileName = HashUtil.digest(System.currentTimeMillis().toString()) + ".png"
                                            PhotoUtil.takePhoto(context, photoDir, photoFileName)
                                        }
                                        1 -> PhotoUtil.pickFromAlbum(context)
                                        else -> {

                                        }
                                    }
                                }

                                override fun onDenied() {
                                    ToastUtil.showToast(this@ContainerTruckOrderDetailActivity, getString(R.string.no_permission))
                                }
                            })
                            .request()
                }
            }).show()
        } else {
            ContainerTruckPhotoActivity.startForResult(activity, orderDetail!!.orderId, orderDetail!!.containerImage, 1, 2)
        }
    }

    /**
     * Toggles the money breakdown and flips the arrow icon to match.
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

    /**
     * After confirmation, cancels the truck call through OrderCancelPresenter, whose success stops
     * CallCarService and reloads the detail.
     */
    fun onStopClick(v: View) {
        CustomDialog(context)
                .configure(content = getString(R.string.order_cancel_call_car), rightListener = View.OnClickListener {
                    mCancelCallCarPresenter.cancelOrder(mOrderId)
                })
                .show()
    }

    /**
     * Logs the call action before starting; the log result is never shown.
     */
    fun onCallCarClick(v: View) {
        mLogPresenter.addLog("call/truck", "")
        mStartCallCarPresenter.startCall(mOrderId)
    }

    /**
     * Does nothing before the detail loads. The confirmation text differs for status 2, and both
     * texts lead to the same cancelTruck request.
     */
    fun onCancelClick(v: View) {
        orderDetail?.let {
            CustomDialog(context)
                    .configure(content = if (it.status == 2) getString(R.string.order_cancel_pay) else getString(R.string.order_cancel), rightListener = View.OnClickListener {
                        mCancelOrderPresenter.cancelTruck(mOrderId)
                    })
                    .show()
        }
    }

    /**
     * Opens the pay confirmation for this order and keeps this screen open; request code 0 in
     * onActivityResult reloads the detail on RESULT_OK.
     */
    fun onPayClick(v: View) {
        ContainerTruckPayConfirmActivity.start(activity, mOrderId)
    }

    /**
     * Detaches all seven presenters attached in the init block, so their callbacks stop reaching
     * this activity's views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        mGetOrderDetailPresenter.detachView()
        mCancelCallCarPresenter.detachView()
        mStartCallCarPresenter.detachView()
        mCancelOrderPresenter.detachView()
        mLogPresenter.detachView()
        mUploadPresenter.detachView()
        mUploadImagePresenter.detachView()
    }
}
