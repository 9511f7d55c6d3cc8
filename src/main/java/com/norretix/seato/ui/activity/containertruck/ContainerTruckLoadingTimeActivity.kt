/*
 * Shows a container-truck order so the user can complete the shipping details, give each truck a
 * loading time and weight, attach two photos and submit the order to call trucks. initView asks
 * GetOrderDetailPresenter for the order, and that callback stores orderDetail, fills the form and
 * builds both lists. Network steps run through lazily created presenters. Most of their attached
 * views show and hide the shared loading dialog and toast errors, and onDestroy detaches all of
 * them. A submit runs from onCallCarClick to UpdateOrderPresenter, then to StartCallCarPresenter
 * or the call-car dialog, whose cancel path reloads the order. A photo passes through PhotoUtil in
 * onActivityResult and is compressed, uploaded as a file and then linked to the order, with
 * imageType deciding which of the two photo slots it fills.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jzxiang.pickerview.TimePickerDialog
import com.jzxiang.pickerview.data.Type
import com.norretix.seato.R
import com.norretix.seato.config.AppConfig
import com.norretix.seato.mvp.contract.ContainerTruckContract
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.AddAddressEntity
import com.norretix.seato.mvp.model.entity.AddressEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.UploadEntity
import com.norretix.seato.mvp.model.entity.containertruck.OrderDetailEntity
import com.norretix.seato.mvp.model.entity.containertruck.UpdateOrderEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerSubTotalEntity
import com.norretix.seato.mvp.presenter.UploadPresenter
import com.norretix.seato.mvp.presenter.containertruck.OrderCancelPresenter
import com.norretix.seato.mvp.presenter.containertruck.GetOrderDetailPresenter
import com.norretix.seato.mvp.presenter.containertruck.StartCallCarPresenter
import com.norretix.seato.mvp.presenter.containertruck.UpdateOrderPresenter
import com.norretix.seato.mvp.presenter.containertruck.UploadImagesPresenter
import com.norretix.seato.mvp.presenter.user.AddAddressPresenter
import com.norretix.seato.service.CallCarService
import com.norretix.seato.ui.activity.AddressMangementActivity
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckLoadingTimeAdapter
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckSubTotalAdapter
import com.norretix.seato.ui.dialog.CallCarDialog
import com.norretix.seato.ui.dialog.CustomDialog
import com.norretix.seato.ui.dialog.PhotoPickerDialog
import com.norretix.seato.util.HashUtil
import com.norretix.seato.util.PermissionHelper
import com.norretix.seato.util.PhotoUtil
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import com.norretix.seato.util.compress.CompressListener
import com.norretix.seato.util.compress.ImageCompressor
import com.norretix.seatodriver.mvp.presenter.location.LogPresenter
import kotlinx.android.synthetic.main.activity_container_truck_loading_time.*
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.Serializable
import java.math.BigDecimal
import java.text.SimpleDateFormat

/**
 * Screen state is held in a few mutable fields: orderDetail, portCuttingTime and the photo fields.
 * The click handlers, presenter callbacks and onActivityResult all read and write them, so the
 * order in which these run matters.
 */
class ContainerTruckLoadingTimeActivity : BaseActivity() {

    /**
     * Both entry points put the orderId extra that mOrderId reads. start can also pass an address
     * that fills the contact fields and hides the two address buttons.
     */
    companion object Launcher {
        /**
         * Sends no address extra, so mAddressEntity reads as null and the add-address and
         * my-address buttons stay visible.
         */
        fun startActivity(activity: AppCompatActivity, orderId: String) {
            activity.startActivity(Intent(activity, ContainerTruckLoadingTimeActivity::class.java)
                    .putExtra("orderId", orderId))
        }

        fun start(
            activity: AppCompatActivity,
            orderId: String,
            addressEntity: AddressEntity? = null
        ) {
            // The cast selects the Serializable overload of putExtra, and mAddressEntity reads the
            // value back with getSerializableExtra under the same "address" key.
            activity.startActivity(Intent(activity, ContainerTruckLoadingTimeActivity::class.java)
                    .putExtra("orderId", orderId).putExtra("address", addressEntity as Serializable?))
        }
    }

    /**
     * Read once, on first access. The property is declared non-null, so Kotlin's null check on the
     * platform type makes an intent without "orderId" fail when the property is first read. Both
     * launchers always set the extra.
     */
    private val mOrderId: String by lazy { intent.getStringExtra("orderId") }
    /**
     * The safe cast gives null when no address was passed and also when the extra holds some other
     * type. In both cases the form is filled from the order alone.
     */
    private val mAddressEntity: AddressEntity? by lazy { intent.getSerializableExtra("address") as? AddressEntity }

    /**
     * Only the detail callback sets this. Until it arrives, the photo, add-address and my-address
     * handlers return without doing anything, and the update callback's orderDetail?.run block is
     * skipped.
     */
    private var orderDetail: OrderDetailEntity? = null
    /**
     * Milliseconds picked in the time picker. 0 means nothing has been picked, and onCallCarClick
     * rejects that. The value is sent in seconds, for example 1,600,000,000,000 becomes
     * "1600000000".
     */
    private var portCuttingTime: Long = 0// 截港时间

    /**
     * cameraDir and imageFileName are set just before the camera opens. onActivityResult joins
     * them with + to give the camera and crop handlers the photo path, so they must keep their
     * values until the result comes back.
     */
    private var cameraDir: String? = null
    private var imageFileName: String? = null
    /**
     * Path taken from the "_path" extra of a successful PhotoResult. It is the source file that
     * the compressor loads.
     */
    private var imagePath: String? = null
    /**
     * Holds the showUrl returned by the file upload until the order-link call succeeds. It is then
     * copied into goodsImage or containerImage depending on imageType.
     */
    private var uploadedImageUrl: String? = null // 图片上传成功后的地址
    /**
     * The click handler sets this before the picker opens, and both upload callbacks read it
     * later. If a second photo is started before the first finishes uploading, the first photo
     * lands in the second photo's slot.
     */
    private var imageType: Int = 0// 0: 入仓唛头照片, 1: 箱子的照片

    /**
     * Loads the order and drives the whole form. The cancel callback calls it again, so every
     * success rebuilds both lists and overwrites any text typed since the previous load.
     */
    private val mGetOrderDetailPresenter by lazy {
        return@lazy GetOrderDetailPresenter().apply {
            attachView(object : ContainerTruckContract.OrderDetailView {
                override fun showLoading() {
                    loadingDialog.show()
                }

                override fun onSuccess(result: HttpResultEntity<OrderDetailEntity>) {
                    orderDetail = result.data
                    orderDetail?.let {
                        // The start address is province-city-district joined with '-'. The street
                        // is appended with its own '-' only when it is not blank, so a blank
                        // street gives three parts instead of four.
                        findViewById<TextView>(R.id.mTvPackingAddress).text =
                                it.startProvinceName + '-' + it.startCityName + '-' + it.startDistName +
                                        if (it.startStreetName.isNullOrBlank()) "" else "-" + it.startStreetName
                        // 柜子
                        val containerMap = it.containers
                        // Each container type is expanded into one row per unit. For example num 2
                        // and largeNum 1 give three rows that share one YardContainerEntity, two
                        // with the flag false and one with it true.
                        val containerList = mutableListOf<YardContainerSubTotalEntity>()
                        containerMap.map {
                            val orderContainer = it.value
                            // A blank largePrice is replaced by "0" before the entity is built.
                            // The other fixed arguments are passed as literal values.
                            val container = YardContainerEntity(
                                    "0",
                                    orderContainer.categoryId,
                                    orderContainer.name,
                                    "",
                                    orderContainer.price,
                                    if (orderContainer.largePrice.isNullOrBlank()) "0" else orderContainer.largePrice,
                                    orderContainer.divideWeight, 0, "0"
                            )
                            // Zero iterations when num is 0. The same holds for largeNum below, so
                            // a type with no units adds no rows.
                            for (i in 0 until orderContainer.num) {
                                containerList.add(YardContainerSubTotalEntity(container, false))
                            }
                            for (i in 0 until orderContainer.largeNum) {
                                containerList.add(YardContainerSubTotalEntity(container, true))
                            }
                        }
                        // Setting a new adapter replaces the previous list on a reload. The total
                        // under it is rounded half-up to two places, for example 1500.5 is shown
                        // as 1500.50.
                        findViewById<RecyclerView>(R.id.mLvContainerSubTotalDisplay).adapter =
                                ContainerTruckSubTotalAdapter(context, false, containerList)
                        // 合计金额
                        findViewById<TextView>(R.id.mTvTotalMoney).text =
                                BigDecimal(it.totolPrice).setScale(2, BigDecimal.ROUND_HALF_UP).toString()

                        // 船名
                        findViewById<EditText>(R.id.mEtOceanVessel).setText(it.shipName)
                        // 班次
                        findViewById<EditText>(R.id.mEtVoyageNumber).setText(it.voyageNumber)
                        // 详细地址
                        findViewById<EditText>(R.id.mEtDetailedAddress).setText(it.startAddress)
                        // 提单号
                        findViewById<EditText>(R.id.mEtBillOfLadingNo).setText(it.shippingNo)
                        // 联系人
                        findViewById<EditText>(R.id.mEtContactPeople).setText(it.trueName)
                        // 联系电话
                        findViewById<EditText>(R.id.mEtContactNumber).setText(it.mobile)
                        // Runs after the order's own values are written, so a passed-in address
                        // replaces the detailed address, contact and phone. Ship name, voyage and
                        // bill of lading still come from the order.
                        mAddressEntity?.let { entity ->
                            // 详细地址
                            findViewById<EditText>(R.id.mEtDetailedAddress).setText(entity.startAddress)
                            // 联系人
                            findViewById<EditText>(R.id.mEtContactPeople).setText(entity.trueName)
                            // 联系电话
                            findViewById<EditText>(R.id.mEtContactNumber).setText(entity.mobile)
                        }
                        // endPortTime is a string of seconds and is multiplied by 1000 for the
                        // formatter, so "1600000000" becomes 1,600,000,000,000 ms. The isNotEmpty
                        // check keeps toLong away from an empty string. Only the label is set
                        // here; portCuttingTime is left unchanged.
                        if (it.endPortTime.isNotEmpty() && it.endPortTime.toLong() > 0L) {
                            findViewById<TextView>(R.id.mTvPortCuttingTime).text =
                                    SimpleDateFormat("yyyy-MM-dd HH:mm").format(it.endPortTime.toLong() * 1000)
                                            .toString()
                        }
                        // Each photo button has two looks. With no stored image it is white with
                        // grey text; once an image URL exists it is orange with a white icon and
                        // white text. The upload-link callback switches to the orange look the
                        // same way.
                        if (it.goodsImage.isNullOrBlank()) {
                            findViewById<LinearLayout>(R.id.mLayoutIncomingGoods).setBackgroundResource(R.drawable.bg_round_white_all_radius)
                            findViewById<ImageView>(R.id.mIvIncomingGoods).setImageResource(R.drawable.ic_incoming_goods)
                            findViewById<TextView>(R.id.mTvIncomingGoods).setTextColor(
                                    ContextCompat.getColor(context, R.color.color_999999)
                            )
                        } else {
                            findViewById<LinearLayout>(R.id.mLayoutIncomingGoods).setBackgroundResource(R.drawable.bg_round_orange_all_radius)
                            findViewById<ImageView>(R.id.mIvIncomingGoods).setImageResource(R.drawable.ic_incoming_goods_white)
                            findViewById<TextView>(R.id.mTvIncomingGoods).setTextColor(
                                    ContextCompat.getColor(context, R.color.white)
                            )
                        }
                        // Same two-state rule as the goods button above, keyed on containerImage.
                        if (it.containerImage.isNullOrBlank()) {
                            findViewById<LinearLayout>(R.id.mLayoutSuitcase).setBackgroundResource(R.drawable.bg_round_white_all_radius)
                            findViewById<ImageView>(R.id.mIvSuitcase).setImageResource(R.drawable.ic_suitcase)
                            findViewById<TextView>(R.id.mTvSuitcase).setTextColor(
                                    ContextCompat.getColor(context, R.color.color_999999)
                            )
                        } else {
                            findViewById<LinearLayout>(R.id.mLayoutSuitcase).setBackgroundResource(R.drawable.bg_round_orange_all_radius)
                            findViewById<ImageView>(R.id.mIvSuitcase).setImageResource(R.drawable.ic_suitcase_white)
                            findViewById<TextView>(R.id.mTvSuitcase).setTextColor(
                                    ContextCompat.getColor(
                                            context,
                                            R.color.white
                                    )
                            )
                        }
                        // The adapter receives the RecyclerView itself along with the trucks.
                        // onCallCarClick later reads each row's child views, their tags and the
                        // adapter item at the same index.
                        findViewById<RecyclerView>(R.id.mLvDisplay).adapter =
                                ContainerTruckLoadingTimeAdapter(
                                        context,
                                        findViewById(R.id.mLvDisplay),
                                        it.trucks
                                )

                    }
                }

                // showError toasts the message it is given, and onFailure toasts the msg carried
                // in the server result. Every presenter view below repeats this pair, along with
                // the shared loading dialog.
                override fun showError(msg: String, code: Int) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, msg)
                }

                override fun hideLoading() {
                    loadingDialog.dismiss()
                }

                override fun onFailure(result: HttpResultEntity<OrderDetailEntity>) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, result.msg)
                }

            })
        }
    }
    /**
     * Sends the form gathered by onCallCarClick. Its success path branches on the order status as
     * it was loaded, not as the update may have changed it.
     */
    private val mUpdateOrderPresenter by lazy {
        return@lazy UpdateOrderPresenter().apply {
            attachView(object : ContainerTruckContract.UpdateOrderView {
                override fun showLoading() {
                    loadingDialog.show()
                }

                override fun onSuccess(result: HttpResultEntity<UpdateOrderEntity>) {
                    orderDetail?.run {
                        // Status 4 writes a log entry and starts the truck call. Any other status
                        // skips straight to the call-car dialog without calling
                        // StartCallCarPresenter.
                        if (this.status == 4) {
                            // 开始叫车
                            mLogPresenter.addLog("call/truck", "")
                            mStartCallCarPresenter.startCall(mOrderId)
                        } else {
                            // Cancel asks the server to cancel the order. Confirm opens the order
                            // list, and finishAffinity closes this activity together with those
                            // beneath it in the task that share its affinity.
                            CallCarDialog(
                                    context,
                                    mOrderId,
                                    object : CallCarDialog.CallCarListener {
                                        override fun onCancel() {
                                            mCancelCallCarPresenter.cancelOrder(mOrderId)
                                        }

                                        override fun onConfirm() {
                                            ContainerTruckMyOrderActivity.start(activity)
                                            finishAffinity()
                                        }
                                    }
                            ).show()
                        }
                    }
                }

                override fun showError(msg: String, code: Int) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, msg)
                }

                override fun hideLoading() {
                    loadingDialog.dismiss()
                }

                override fun onFailure(result: HttpResultEntity<UpdateOrderEntity>) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, result.msg)
                }


            })
        }
    }
    /**
     * Starts the truck call for this order. On success it shows the same call-car dialog, with the
     * same cancel and confirm behaviour, as the non-4 status path.
     */
    private val mStartCallCarPresenter by lazy {
        return@lazy StartCallCarPresenter().apply {
            attachView(object : ContainerTruckContract.StartCallCarView {
                override fun showLoading() {
                    loadingDialog.show()
                }

                override fun onSuccess(result: HttpResultEntity<String>) {
                    CallCarDialog(context, mOrderId, object : CallCarDialog.CallCarListener {
                        override fun onCancel() {
                            mCancelCallCarPresenter.cancelOrder(mOrderId)
                        }

                        override fun onConfirm() {
                            ContainerTruckMyOrderActivity.start(activity)
                            finishAffinity()
                        }
                    }).show()
                }

                override fun showError(msg: String, code: Int) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, msg)
                }

                override fun hideLoading() {
                    loadingDialog.dismiss()
                }

                override fun onFailure(result: HttpResultEntity<String>) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, result.msg)
                }


            })
        }
    }
    /**
     * Cancels the order. On success it shows a toast, asks CallCarService to stop for this order
     * id and reloads the details, so the form and lists are rebuilt from the server.
     */
    private val mCancelCallCarPresenter by lazy {
        return@lazy OrderCancelPresenter().apply {
            attachView(object : ContainerTruckContract.CancelCallView {
                override fun showLoading() {
                    loadingDialog.show()
                }

                override fun onSuccess(result: HttpResultEntity<String>) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, getString(R.string.cancel_success))
                    CallCarService.requestStop(context, mOrderId)
                    mGetOrderDetailPresenter.getOrderDetail(mOrderId)
                }

                override fun showError(msg: String, code: Int) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, msg)
                }

                override fun hideLoading() {
                    loadingDialog.dismiss()
                }

                override fun onFailure(result: HttpResultEntity<String>) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, result.msg)
                }

            })
        }
    }
    /**
     * Attached to an EmptyLogView. The only call is in the status-4 branch, which records
     * "call/truck" with an empty second argument.
     */
    private val mLogPresenter by lazy {
        return@lazy LogPresenter().apply {
            attachView(EmptyLogView())
        }
    }
    /**
     * First stage of a photo upload. It receives the compressed file, and its response supplies
     * both the URL sent to the order and the showUrl kept for later.
     */
    private val mUploadPresenter by lazy {
        return@lazy UploadPresenter().apply {
            attachView(object : HomeContract.UploadView {
                override fun showLoading() {
                    loadingDialog.show()
                }

                override fun onSuccess(result: HttpResultEntity<UploadEntity>) {
                    result.data?.let {
                        // Only the state string "SUCCESS" moves on to the link stage; any other
                        // state is shown as a toast exactly as received. A null data field is
                        // ignored without a message.
                        if (it.state == "SUCCESS") {
                            uploadedImageUrl = it.showUrl
                            // imageType picks the argument slot. With 0 the call is
                            // uploadImages(orderId, url, ""), and with 1 it is
                            // uploadImages(orderId, "", url).
                            if (imageType == 0) {
                                mUploadImagePresenter.uploadImages(orderDetail!!.orderId, it.url, "")
                            } else {
                                mUploadImagePresenter.uploadImages(orderDetail!!.orderId, "", it.url)
                            }
                        } else {
                            ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, it.state)
                        }
                    }
                }

                override fun showError(msg: String, code: Int) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, msg)
                }

                override fun hideLoading() {
                    loadingDialog.dismiss()
                }

                override fun onFailure(result: HttpResultEntity<UploadEntity>) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, result.msg)
                }

            })
        }
    }
    /**
     * Second stage. It links the uploaded URL to the order, and on success stores the shown URL in
     * the matching orderDetail field and turns that button orange.
     */
    private val mUploadImagePresenter by lazy {
        return@lazy UploadImagesPresenter().apply {
            attachView(object : ContainerTruckContract.UploadImagesView {
                override fun showLoading() {
                    loadingDialog.show()
                }

                override fun onSuccess(result: HttpResultEntity<String>) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, getString(R.string.upload_success))
                    if (imageType == 0) {
                        // A null or blank uploadedImageUrl is stored as an empty string rather
                        // than null.
                        orderDetail?.goodsImage = if (uploadedImageUrl.isNullOrBlank()) "" else uploadedImageUrl!!
                        findViewById<LinearLayout>(R.id.mLayoutIncomingGoods).setBackgroundResource(R.drawable.bg_round_orange_all_radius)
                        findViewById<ImageView>(R.id.mIvIncomingGoods).setImageResource(R.drawable.ic_incoming_goods_white)
                        findViewById<TextView>(R.id.mTvIncomingGoods).setTextColor(
                                ContextCompat.getColor(context, R.color.white)
                        )
                    } else {
                        orderDetail?.containerImage = if (uploadedImageUrl.isNullOrBlank()) "" else uploadedImageUrl!!
                        findViewById<LinearLayout>(R.id.mLayoutSuitcase).setBackgroundResource(R.drawable.bg_round_orange_all_radius)
                        findViewById<ImageView>(R.id.mIvSuitcase).setImageResource(R.drawable.ic_suitcase_white)
                        findViewById<TextView>(R.id.mTvSuitcase).setTextColor(
                                ContextCompat.getColor(
                                        context,
                                        R.color.white
                                )
                        )
                    }
                }

                override fun showError(msg: String, code: Int) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, msg)
                }

                override fun hideLoading() {
                    loadingDialog.dismiss()
                }

                override fun onFailure(result: HttpResultEntity<String>) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, result.msg)
                }

            })
        }
    }
    /**
     * Success only shows a toast. The form fields and orderDetail are left as they are.
     */
    internal val mAddAddressPresenter by lazy {
        return@lazy AddAddressPresenter().apply {
            attachView(object : UserContract.AddAddressView {
                override fun showLoading() {
                    loadingDialog.show()
                }

                override fun onSuccess(result: HttpResultEntity<AddAddressEntity>) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, getString(R.string.add_success))
                }

                override fun showError(msg: String, code: Int) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, msg)
                }

                override fun hideLoading() {
                    loadingDialog.dismiss()
                }

                override fun onFailure(result: HttpResultEntity<AddAddressEntity>) {
                    ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, result.msg)
                }

            })
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_container_truck_loading_time

    /**
     * Hides both address buttons when an address was passed in. It configures the two
     * RecyclerViews before starting the detail load, whose callback installs their adapters.
     */
    override fun initView() {
        val visibility =
            if (mAddressEntity == null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        findViewById<TextView>(R.id.mTvAddAddress).visibility = visibility
        findViewById<TextView>(R.id.mTvMyAddress).visibility = visibility
        RecyclerViewUtil.initRecyclerView(findViewById<RecyclerView>(R.id.mLvContainerSubTotalDisplay))
        RecyclerViewUtil.initRecyclerView(
                findViewById(R.id.mLvDisplay),
                RecyclerView.VERTICAL,
                RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.RectProvider {
                    // Every row gets the "large" margin on the left, right and bottom, and only
                    // row 0 also gets it on top. If it resolved to 16 px, row 0 would get
                    // Rect(16,16,16,16) and the others Rect(16,0,16,16), so gaps between rows are
                    // not doubled.
                    override fun getItemRect(position: Int): Rect {
                        val margin = resources.getDimensionPixelOffset(R.dimen.large)
                        val topMargin = if (position == 0) margin else 0// first position
                        return Rect(margin, topMargin, margin, margin)
                    }
                })
        )
        // Everything else on the screen depends on this load. The form stays empty and the buttons
        // stay inert until it succeeds.
        mGetOrderDetailPresenter.getOrderDetail(mOrderId)
    }

    /**
     * Only the three PhotoUtil request codes produce a photoResult for the compress-and-upload
     * chain below. Codes 0 and 1 only update orderDetail, and 2 only rewrites three text fields.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var photoResult: PhotoUtil.PhotoResult? = null
        // PhotoUtil.REQUEST_ALBUM, REQUEST_CAMERA and REQUEST_CROP are handed to PhotoUtil. 0 and 1
        // are the codes passed when opening ContainerTruckPhotoActivity for the two photos. 2 is
        // the address picker's code.
        when (requestCode) {
            PhotoUtil.REQUEST_ALBUM -> {
                photoResult = PhotoUtil.handleGalleryResult(activity, requestCode, resultCode, data)
            }
            PhotoUtil.REQUEST_CAMERA -> {
                // Rebuilds the path from the two fields set when the camera was launched. The crop
                // handler below uses the same value.
                photoResult = PhotoUtil.handleCameraResult(activity, requestCode, resultCode, data, cameraDir + imageFileName)
            }
            PhotoUtil.REQUEST_CROP -> {
                photoResult = PhotoUtil.handleCropResult(activity, requestCode, resultCode, data, cameraDir + imageFileName)
            }
            // 入仓唛头照片
            0 -> {
                // A cancelled photo screen or missing data leaves the stored image as it was. The
                // button colours are not changed in this branch.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    orderDetail?.goodsImage = data.getStringExtra("image")
                }
            }
            // 箱子的照片
            1 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    orderDetail?.containerImage = data.getStringExtra("image")
                }
            }
            // Only the detailed address, contact and phone are replaced. The start area shown in
            // mTvPackingAddress is not touched.
            2 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    (data.getSerializableExtra("selected") as? AddressEntity)?.let {
                        // 详细地址
                        findViewById<EditText>(R.id.mEtDetailedAddress).setText(it.startAddress)
                        // 联系人
                        findViewById<EditText>(R.id.mEtContactPeople).setText(it.trueName)
                        // 联系电话
                        findViewById<EditText>(R.id.mEtContactNumber).setText(it.mobile)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
        // photoResult stays null for codes 0, 1, 2 and anything passed to super, so this block
        // does nothing in those cases.
        photoResult?.let { photo ->
            val result = photo.result
            result?.let {
                when (it) {
                    PhotoUtil.Result.SUCCESS -> {
                        imagePath = photo.extras.getString("_path")
                        // The dialog is shown while compressing and dismissed before the upload
                        // starts. The upload presenter then shows and hides the same dialog
                        // itself.
                        ImageCompressor.with(context)
                                .load(imagePath)
                                .maxSize(200)
                                .setTargetDir(AppConfig.photoCacheDir)
                                .setCompressListener(object : CompressListener {
                                    override fun onStart() {
                                        loadingDialog.show()
                                    }

                                    override fun onSuccess(file: File?) {
                                        loadingDialog.dismiss()
                                        // The two "orders_truck" arguments are passed to
                                        // uploadFile unchanged. The later order-link stage reads
                                        // imageType to choose the slot.
                                        mUploadPresenter.uploadFile("orders_truck", "orders_truck", file!!)
                                    }

                                    override fun onError(e: Throwable?) {
                                        loadingDialog.dismiss()
                                        ToastUtil.showToast(this@ContainerTruckLoadingTimeActivity, getString(R.string.photo_compress_error))
                                    }
                                }).compress()
                    }
                    // Each failure result shows its own message string. The empty else branch
                    // drops any other result value without a toast.
                    PhotoUtil.Result.ERROR -> ToastUtil.showToast(this, getString(R.string.photo_error))
                    PhotoUtil.Result.NO_DATA -> ToastUtil.showToast(this, getString(R.string.photo_no_data))
                    PhotoUtil.Result.CANCEL -> ToastUtil.showToast(this, getString(R.string.photo_cancel))
                    PhotoUtil.Result.NO_PERMISSION -> ToastUtil.showToast(this, getString(R.string.photo_no_permission))
                    PhotoUtil.Result.SD_UNAVAILABLE -> ToastUtil.showToast(this, getString(R.string.photo_sd_unavailable))
                    else -> {
                    }
                }
            }
        }
    }

    // 添加地址
    fun onAddAddressClick(view: View) {
        // Does nothing until the order is loaded. The dialog's right button runs
        // SubmitClickListener with the loaded detail and this activity.
        orderDetail?.let { detail ->
            CustomDialog(context)
                    .configure(
                            content = getString(R.string.confirm_add_address),
                            rightListener = SubmitClickListener(detail, this)
                    )
                    .show()
        }
    }

    fun onBackClick(view: View) {
        finish()
    }

    // 叫柜
    fun onCallCarClick(view: View) {
        // 船名
        val oceanVessel = findViewById<EditText>(R.id.mEtOceanVessel).text.toString().trim()
        // 航班
        val voyageNumber = findViewById<EditText>(R.id.mEtVoyageNumber).text.toString().trim()
        // 详细地址
        val detailedAddress = findViewById<EditText>(R.id.mEtDetailedAddress).text.toString().trim()
        // 提单号
        val billOfLadingNo = findViewById<EditText>(R.id.mEtBillOfLadingNo).text.toString().trim()
        // 联系人
        val contactPeople = findViewById<EditText>(R.id.mEtContactPeople).text.toString().trim()
        // 联系电话
        val contactNumber = findViewById<EditText>(R.id.mEtContactNumber).text.toString().trim()

        // The checks run in the order of the form and stop at the first blank field with that
        // field's message, so each tap reports one problem. The port cutting time is checked after
        // the text fields.
        if (oceanVessel.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.please_input_ocean_vessel))
            return
        }

        if (voyageNumber.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.please_input_voyage_number))
            return
        }

        if (detailedAddress.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.please_input_address))
            return
        }

        if (billOfLadingNo.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.please_input_billofladingno))
            return
        }

        if (contactPeople.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.please_input_name))
            return
        }

        if (contactNumber.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.please_input_monile))
            return
        }

        // Any time picked through onPortCuttingTimeClick passes this check. A time that was only
        // shown from the loaded order does not, because it is never written to portCuttingTime.
        if (portCuttingTime == 0L) {
            ToastUtil.showToast(this, getString(R.string.please_selected_port_cutting_time))
            return
        }

        // The array is local, so a row that fails validation returns before anything is sent. JSON
        // built for earlier rows is discarded.
        val array = JSONArray()
        // Walks the RecyclerView's attached child views and pairs child i with adapter item i, so
        // it assumes the children are in adapter order.
        for (i in 0 until mLvDisplay.childCount) {
            val childView = mLvDisplay.getChildAt(i)
            // 装货时间
            val loadingTime = childView.findViewById<TextView>(R.id.mTvLoadingTime)
            // Null until a loading time is chosen for this row. Below, its string form is parsed
            // as a Long and divided by 1000.
            val loadingTimeTag = loadingTime.tag
            // 货物重量
            val cargoWeight = childView.findViewById<EditText>(R.id.mEtCargoWeight).text.toString().trim()
            // 放箱位置
            val boxPlaceLayout = childView.findViewById<LinearLayout>(R.id.mLayoutBoxPlace)
            // When set, its string form is parsed as an Int from 1 to 3 that picks the box
            // position label.
            val boxPlaceTag = boxPlaceLayout.tag
            // 备注
            var remark = childView.findViewById<EditText>(R.id.mEtRemark).text.toString().trim()
            // The adapter item supplies the truck id, divideWeight and rangeWeight used in the
            // checks and the JSON for this row.
            val truck = (mLvDisplay.adapter as ContainerTruckLoadingTimeAdapter).getItem(i)!!
            // The first row without a loading time stops the whole submit.
            if (loadingTimeTag == null) {
                ToastUtil.showToast(this, getString(R.string.please_selected_loading_time))
                return
            }
            // A blank, unreadable (e.g. ".") or non-positive weight is rejected before the range
            // check.
            if (cargoWeight.isBlank() || (cargoWeight.toDoubleOrNull() ?: 0.0) <= 0) {
                ToastUtil.showToast(this, getString(R.string.please_input_cargo_weight))
                return
            }
            // A divideWeight of 0 turns the range check off. With rangeWeight 2 the weight must be
            // above divideWeight; otherwise it must be at or below it. For example, with
            // divideWeight 20, a weight of 18 is rejected when rangeWeight is 2, and 25 is
            // rejected when it is anything else. A rejected field is cleared.
            if (truck.divideWeight != 0) {
                if (truck.rangeWeight == 2) {
                    if (cargoWeight.toDouble() <= truck.divideWeight) {
                        ToastUtil.showToast(this, getString(R.string.cargo_weight_error))
                        // 清空
                        childView.findViewById<EditText>(R.id.mEtCargoWeight).setText("")
                        return
                    }
                } else {
                    if (cargoWeight.toDouble() > truck.divideWeight) {
                        ToastUtil.showToast(this, getString(R.string.cargo_weight_error))
                        // 清空
                        childView.findViewById<EditText>(R.id.mEtCargoWeight).setText("")
                        return
                    }
                }
            }
            // The position is added only when the layout is visible and a tag exists. Any index
            // other than 1, 2 or 3 gives an empty label, and the remark is then left unchanged.
            if (boxPlaceLayout.visibility == View.VISIBLE && boxPlaceTag != null) {
                val index = boxPlaceTag.toString().toInt()
                val boxPlace = when (index) {
                    1 -> "前"
                    2 -> "中"
                    3 -> "后"
                    else -> ""
                }
                if (boxPlace.isNotEmpty()) {
                    // The label comes first, and the typed remark follows after " , ". For
                    // example, tag 2 with remark "fragile" gives "放箱位置 : 中 , fragile", and an
                    // empty remark gives just "放箱位置 : 中".
                    remark = "放箱位置 : $boxPlace" + if (remark.isEmpty()) "" else " , $remark"
                }
            }
            array.put(JSONObject().apply {
                put("id", truck.id)
                // The tag is converted from milliseconds to seconds with integer division, for
                // example 1,600,000,000,999 becomes 1600000000.
                put("loading_at", loadingTimeTag.toString().toLong() / 1000)
                // The weight is sent as the trimmed text rather than the parsed number, so "12.50"
                // goes out as "12.50".
                put("weight", cargoWeight)
                put("remark", remark)
            })
        }

        // Sent only after every check and every row has passed. The port cutting time is sent as a
        // string of seconds, and the truck rows as one JSON array string.
        mUpdateOrderPresenter.updateOrder(
                mOrderId,
                detailedAddress,
                billOfLadingNo,
                contactPeople,
                contactNumber,
                (portCuttingTime / 1000).toString(),
                oceanVessel,
                voyageNumber,
                array.toString()
        )
    }

    /**
     * Reading each lazy property here creates and attaches any presenter that was never used, so
     * all eight are built by this point and then detached.
     */
    override fun onDestroy() {
        super.onDestroy()
        mGetOrderDetailPresenter.detachView()
        mUpdateOrderPresenter.detachView()
        mStartCallCarPresenter.detachView()
        mCancelCallCarPresenter.detachView()
        mLogPresenter.detachView()
        mUploadPresenter.detachView()
        mUploadImagePresenter.detachView()
        mAddAddressPresenter.detachView()
    }

    // 入仓唛头
    fun onIncomingGoodsClick(view: View) {
        // Nothing happens before the order is loaded. The else branch below relies on this check
        // for its !! uses.
        if (orderDetail == null) {
            return
        }
        // A blank stored image starts a capture into slot 0. Otherwise the existing image opens in
        // the photo screen, and that screen's result comes back under code 0.
        if (orderDetail?.goodsImage.isNullOrBlank()) {
            // 拍照
            imageType = 0
            // The listener maps source 0 to the camera and 1 to the album. Any other source does
            // nothing once permission is granted.
            PhotoPickerDialog(
                    context = context,
                    listener = object : PhotoPickerDialog.OnPhotoSourceListener {
                        override fun onPhotoSourceSelected(source: Int) {
                            // Camera and storage permissions are requested together for both
                            // sources. A denial shows a toast and leaves imageType set to 0.
                            PermissionHelper.PermissionRequest.with(activity)
                                    .permissions(
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                    )
                                    .callback(object : PermissionHelper.PermissionCallback {
                                        override fun onGranted() {
                                            when (source) {
                                                0 -> {
                                                    cameraDir = AppConfig.photoCacheDir
                                                    // The file name is the digest of the current
                                                    // millisecond time plus ".png", so each capture gets
                                                    // a new name in the photo cache directory.
                                                    imageFileName =
                                                            HashUtil.digest(
                                                                    System.currentTimeMillis().toString()
                                                            ) + ".png"
                                                    PhotoUtil.takePhoto(context, cameraDir, imageFileName)
                                                }
                                                1 -> PhotoUtil.pickFromAlbum(context)
                                            }
                                        }

                                        override fun onDenied() {
                                            ToastUtil.showToast(
                                                    this@ContainerTruckLoadingTimeActivity,
                                                    getString(R.string.no_permission)
                                            )
                                        }

                                    }).request()
                        }

                    }).show()
        } else {
            // 查看照片
            ContainerTruckPhotoActivity.startForResult(activity, orderDetail!!.orderId, orderDetail!!.goodsImage, 0, 0)
        }
    }

    // 我的地址
    fun onMyAddressClick(view: View) {
        // Opens address management in choose mode, passing the order's startAreaId as id. The
        // chosen address comes back under request code 2, where it replaces three form fields.
        orderDetail?.let {
            AddressMangementActivity.startForResult(
                    activity = activity,
                    isChoose = true,
                    id = it.startAreaId,
                    requestCode = 2
            )
        }
    }

    // 展开收起
    fun onOpenClick(view: View) {
        // Toggles the money section and swaps the arrow icon to match, down when it is hidden and
        // up when it is shown.
        if (mLayoutMoney.visibility == View.VISIBLE) {
            mIvOpen.setImageResource(R.drawable.ic_more_orange_down)
            mLayoutMoney.visibility = View.GONE
        } else {
            mIvOpen.setImageResource(R.drawable.ic_more_orange_up)
            mLayoutMoney.visibility = View.VISIBLE
        }
    }

    // 截港时间
    fun onPortCuttingTimeClick(view: View) {
        // The picker allows now up to one year ahead, 1000·60·60·24·365 = 31,536,000,000 ms later.
        // It opens on the previous choice, or on now when none was made.
        val now = System.currentTimeMillis()
        val minimum = now
        val maximum = now + 1000L * 60 * 60 * 24 * 365
        val currentTime = if (portCuttingTime == 0L) now else portCuttingTime
        TimePickerDialog.Builder()
                .setCancelStringId(context.getString(R.string.cancel))
                .setTitleStringId(context.getString(R.string.choose_time))
                .setSureStringId(context.getString(R.string.confirm))
                .setYearText(context.getString(R.string.dialog_year))
                .setMonthText(context.getString(R.string.dialog_month))
                .setDayText(context.getString(R.string.dialog_day))
                .setHourText(context.getString(R.string.dialog_hour))
                .setMinuteText(context.getString(R.string.dialog_minute))
                .setMinMillseconds(minimum)
                .setMaxMillseconds(maximum)
                .setCurrentMillseconds(currentTime)
                .setThemeColor(ContextCompat.getColor(context, R.color.orange))
                .setType(Type.ALL)
                .setCyclic(true)
                .setWheelItemTextNormalColor(ContextCompat.getColor(context, R.color.color_B2B2B2))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(context, R.color.orange))
                .setWheelItemTextSize(14)
                .setCallBack(object : com.jzxiang.pickerview.listener.OnDateSetListener {
                    // Stores the picked milliseconds for onCallCarClick and shows them with the
                    // same pattern used for the loaded endPortTime.
                    override fun onDateSet(timePickerView: TimePickerDialog, millSeconds: Long) {
                        portCuttingTime = millSeconds
                        findViewById<TextView>(R.id.mTvPortCuttingTime).text =
                                SimpleDateFormat("yyyy-MM-dd HH:mm").format(millSeconds).toString()
                    }
                })
                .build()
                .show(supportFragmentManager, "dialog")
    }

    // 箱子的照片
    fun onSuitcaseClick(view: View) {
        // Mirrors onIncomingGoodsClick for the container photo. It uses imageType 1 and the
        // containerImage field, and the viewer's result comes back under code 1.
        if (orderDetail == null) {
            return
        }
        if (orderDetail?.containerImage.isNullOrBlank()) {
            // 拍照
            imageType = 1
            PhotoPickerDialog(
                    context = context,
                    listener = object : PhotoPickerDialog.OnPhotoSourceListener {
                        override fun onPhotoSourceSelected(source: Int) {
                            PermissionHelper.PermissionRequest.with(activity)
                                    .permissions(
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                    )
                                    .callback(object : PermissionHelper.PermissionCallback {
                                        override fun onGranted() {
                                            when (source) {
                                                0 -> {
                                                    cameraDir = AppConfig.photoCacheDir
                                                    imageFileName =
                                                            HashUtil.digest(
                                                                    System.currentTimeMillis().toString()
                                                            ) + ".png"
                                                    PhotoUtil.takePhoto(context, cameraDir, imageFileName)
                                                }
                                                1 -> PhotoUtil.pickFromAlbum(context)
                                            }
                                        }

                                        override fun onDenied() {
                                            ToastUtil.showToast(
                                                    this@ContainerTruckLoadingTimeActivity,
                                                    getString(R.string.no_permission)
                                            )
                                        }

                                    }).request()
                        }

                    }).show()
        } else {
            // 查看照片
            ContainerTruckPhotoActivity.startForResult(activity, orderDetail!!.orderId, orderDetail!!.containerImage, 1, 1)
        }
    }
}
