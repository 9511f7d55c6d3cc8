/*
 * Shows one container-truck order for the id passed to start: it loads the driver and order
 * detail, fills the address, driver and status views, and then loads the driver's latest location
 * onto an AMap map. Three presenters get their views attached at construction. Control then runs
 * as a chain: initView requests the detail, the detail callback requests the location, and the
 * location callback adds the marker and starts a reverse geocode that fills in the marker's
 * address. Confirming a step calls changeStatus, and on success the detail is fetched again, so
 * the whole chain runs once more. The map view receives each lifecycle call the activity forwards
 * to it.
 */
package com.norretix.seato.ui.activity.containertruck

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.bumptech.glide.Glide
import com.previewlibrary.GPreviewBuilder
import com.norretix.seato.R
import com.norretix.seato.event.WxShareEvent
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.manager.WeChatShare
import com.norretix.seato.mvp.contract.ContainerTruckContract.DriverDetailView
import com.norretix.seato.mvp.contract.ContainerTruckContract.ConfirmDriverStatusView
import com.norretix.seato.mvp.contract.LocationContract.LastLocationView
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.LastLocationEntity
import com.norretix.seato.mvp.model.entity.PhotoAttrEntity
import com.norretix.seato.mvp.model.entity.containertruck.DriverDetailEntity
import com.norretix.seato.mvp.presenter.containertruck.ConfirmDriverStatusPresenter
import com.norretix.seato.mvp.presenter.containertruck.GetCallCarDriverDetailPresenter
import com.norretix.seato.ui.activity.PhotoPreviewActivity
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.dialog.CustomDialog
import com.norretix.seato.ui.fragment.PhotoPreviewFragment
import com.norretix.seato.util.ToastUtil
import com.norretix.seatodriver.mvp.presenter.location.GetLatestLocationPresenter
import kotlinx.android.synthetic.main.activity_container_truck_status.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContainerTruckStatusActivity : BaseActivity() {

    companion object {

        /**
         * The id goes into the "id" extra, which mId reads back.
         */
        fun start(activity: AppCompatActivity, id: String) {
            activity.startActivity(
                Intent(activity, ContainerTruckStatusActivity::class.java)
                    .putExtra("id", id)
            )
        }
    }


    /**
     * Lazy, so the extra is read on first use, in initView, when the intent is already set.
     */
    private val mId by lazy { intent.getStringExtra("id") }
    /**
     * Stays null until the first detail load succeeds, and the click handlers do nothing while it
     * is null. Each reload replaces it.
     */
    private var driverDetail: DriverDetailEntity? = null

    private var marker: Marker? = null

    private val mGetCallCarDriverDetailPresenter by lazy { GetCallCarDriverDetailPresenter() }
    private val mConfirmDriverStatusPresenter by lazy { ConfirmDriverStatusPresenter() }
    private val mGetLatestLocationPresenter by lazy { GetLatestLocationPresenter() }

    /**
     * The views are attached when the activity object is built, before initView runs. The
     * callbacks only touch the synthetic views when they are invoked, which happens after
     * getDriverDetail is called in initView.
     */
    init {
        mGetCallCarDriverDetailPresenter.attachView(object : DriverDetailView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            // Renders the whole screen from the fetched detail. When it finishes it starts the
            // location request, so the map callback can read the driverDetail stored here.
            override fun onSuccess(result: HttpResultEntity<DriverDetailEntity>) {
                driverDetail = result.data
                driverDetail?.let {
                    // The parts are joined with hyphens. A blank street gives
                    // "province-city-district", and a non-blank one adds a fourth segment.
                    mTvPackingAddress.text =
                        if (it.startStreetName.isNullOrBlank())
                            "${it.startProvinceName}-${it.startCityName}-${it.startDistName}"
                        else
                            "${it.startProvinceName}-${it.startCityName}-${it.startDistName}-${it.startStreetName}"
                    mTvTowingAddress.text = it.yardName
                    mTvDriverName.text = it.driverName
                    mTvCarNumber.text = it.plateNumber
                    mTvCarName.text = "卡车${it.name}"
                    // The bottom panel appears only for status 2. It starts in its collapsed form:
                    // the toggle is enabled, the label shows "状态" with the up arrow, and the
                    // detail is hidden, which matches the first branch of onOpenClick.
                    if (it.status == 2) {
                        mLayoutBottom.visibility = View.VISIBLE
                        mLayoutOpen.isEnabled = true
                        mTvStatus.visibility = View.VISIBLE
                        mIvOpen.visibility = View.VISIBLE
                        mTvStatus.text = "状态"
                        mIvOpen.setImageResource(R.drawable.ic_more_orange_up)
                        mLayoutDetail.visibility = View.GONE
                        // A category of 0 takes the else branch below. Any other value is looked
                        // up, and an unlisted category or a logisticsStatus other than 1 or 2
                        // yields null, so nothing more is shown.
                        val categoryId = it.logisticsCategoryId.toInt()
                        if (categoryId != 0) {
                            // Each Triple holds a step layout, its image view and the button
                            // label. For example, category 28 with logisticsStatus 1 picks
                            // mLayoutStatus3, mIvStatus3 and driver_status_loading_confirm.
                            // Categories 28 and 29 share the same layout and differ only in their
                            // labels.
                            when (categoryId) {
                                27 -> {
                                    when (it.logisticsStatus) {
                                        1 -> Triple(R.id.mLayoutStatus2, R.id.mIvStatus2, R.string.driver_status_take_box_confirm)
                                        2 -> Triple(R.id.mLayoutStatus2, R.id.mIvStatus2, R.string.driver_status_take_box_confirmd)
                                        else -> null
                                    }
                                }
                                28 -> {
                                    when (it.logisticsStatus) {
                                        1 -> Triple(R.id.mLayoutStatus3, R.id.mIvStatus3, R.string.driver_status_loading_confirm)
                                        2 -> Triple(R.id.mLayoutStatus3, R.id.mIvStatus3, R.string.driver_status_loading_confirmd)
                                        else -> null
                                    }
                                }
                                29 -> {
                                    when (it.logisticsStatus) {
                                        1 -> Triple(R.id.mLayoutStatus3, R.id.mIvStatus3, R.string.driver_status_drop_box_confirm)
                                        2 -> Triple(R.id.mLayoutStatus3, R.id.mIvStatus3, R.string.driver_status_drop_box_confirmd)
                                        else -> null
                                    }
                                }
                                else -> null
                            }?.let { triple ->
                                findViewById<LinearLayout>(triple.first).visibility = View.VISIBLE
                                findViewById<ImageView>(triple.second).visibility = View.VISIBLE
                                Glide.with(context).load(it.image)
                                    .into(findViewById<ImageView>(triple.second))
                                mLayoutOperation.visibility = View.VISIBLE
                                mBtnOperation.text = getString(triple.third)
                                // The button is enabled only while logisticsStatus is 1. With
                                // status 2 the "confirmd" label shows on a disabled button.
                                mBtnOperation.isEnabled = it.logisticsStatus == 1
                            }
                        } else {
                            // With category 0 there is nothing to toggle, so the detail and
                            // mLayoutStatus1 are shown fixed and the operation button is hidden.
                            mLayoutOpen.isEnabled = false
                            mTvStatus.visibility = View.GONE
                            mIvOpen.visibility = View.GONE
                            mLayoutDetail.visibility = View.VISIBLE
                            mLayoutStatus1.visibility = View.VISIBLE
                            mLayoutOperation.visibility = View.GONE
                        }
                    } else {
                        mLayoutBottom.visibility = View.GONE
                    }
                    // The order badge is set on its own, apart from the bottom panel. Statuses 4
                    // and 5 show the canceling text while cancelStatus is 2, and otherwise show
                    // their own cancel text.
                    when (it.status) {
                        3 -> {
                            mTvOrderStatus.visibility = View.VISIBLE
                            mTvOrderStatus.setBackgroundResource(R.drawable.bg_blue_gradual)
                            mTvOrderStatus.text = getString(R.string.order_status_finish)
                        }
                        4 -> {
                            mTvOrderStatus.visibility = View.VISIBLE
                            mTvOrderStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.color_999999))
                            mTvOrderStatus.text = if (it.cancelStatus == 2)
                                getString(R.string.order_status_canceling)
                            else
                                getString(R.string.order_status_cancel)
                        }
                        5 -> {
                            mTvOrderStatus.visibility = View.VISIBLE
                            mTvOrderStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.color_999999))
                            mTvOrderStatus.text = if (it.cancelStatus == 2)
                                getString(R.string.order_status_canceling)
                            else
                                getString(R.string.order_status_driver_cancel)
                        }
                        else -> {
                            mTvOrderStatus.visibility = View.GONE
                        }
                    }
                    // The location is requested with the detail's id, not with mId, and only after
                    // the detail has loaded.
                    mGetLatestLocationPresenter.getLastLocation(it.id)
                }

            }

            // Failures only toast, so driverDetail keeps its earlier value and the screen stays as
            // it was.
            override fun onFailure(result: HttpResultEntity<DriverDetailEntity>) {
                ToastUtil.showToast(this@ContainerTruckStatusActivity, result.msg)
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@ContainerTruckStatusActivity, msg)
            }
        })

        mConfirmDriverStatusPresenter.attachView(object : ConfirmDriverStatusView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ContainerTruckStatusActivity, getString(R.string.confirm_success))
                // Reloading the detail refreshes the buttons, the badge and the map after the
                // status change.
                mGetCallCarDriverDetailPresenter.getDriverDetail(mId)
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ContainerTruckStatusActivity, result.msg)
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@ContainerTruckStatusActivity, msg)
            }
        })

        mGetLatestLocationPresenter.attachView(object : LastLocationView {
            override fun showLoading() {
            }

            override fun hideLoading() {
            }

            // A null location payload leaves the map and share views unchanged. The map's
            // visibility is decided from driverDetail, and the share button then follows whatever
            // visibility the map ends up with.
            override fun onSuccess(result: HttpResultEntity<LastLocationEntity>) {
                result.data?.let { entity ->
                    driverDetail?.let {
                        // The map shows only for status 2 or 3 with a non-zero category. For
                        // example, status 3 with category 27 shows it, while status 2 with
                        // category 0 hides it.
                        if (it.status == 2 || it.status == 3) {
                            if (it.logisticsCategoryId.toInt() != 0) {
                                mLayoutMap.visibility = View.VISIBLE
                            } else {
                                mLayoutMap.visibility = View.GONE
                            }
                        } else {
                            mLayoutMap.visibility = View.GONE
                        }
                    }
                    if (mLayoutMap.visibility == View.VISIBLE) {
                        mTvShare.visibility = View.VISIBLE
                        val location = LatLng(entity.latest.latitude, entity.latest.longitude)
                        mLayoutMap.map.let {
                            val uiSettings = it.uiSettings
                            uiSettings.isZoomControlsEnabled = false
                            // The camera is centred on the location, then zoomed to 18, then
                            // shifted by pixels. The shift runs last, so the marker ends up away
                            // from the centre by a fixed screen distance at that zoom.
                            it.moveCamera(CameraUpdateFactory.changeLatLng(location))
                            it.moveCamera(CameraUpdateFactory.zoomTo(18f))
                            it.moveCamera(CameraUpdateFactory.scrollBy(-150f, 150f))
                            // 信息弹窗
                            it.setInfoWindowAdapter(object : AMap.InfoWindowAdapter {
                                override fun getInfoContents(marker: Marker?): View? {
                                    return null
                                }

                                // The window is built fresh from the marker's title and snippet
                                // each time it is shown. Because of this, calling showInfoWindow
                                // again after the snippet changes redraws the window with the new
                                // address.
                                override fun getInfoWindow(marker: Marker?): View {
                                    val infoWindow = layoutInflater.inflate(R.layout.include_map_info_window, null)
                                    val tvName = infoWindow.findViewById<TextView>(R.id.mTvName)
                                    val tvAddress = infoWindow.findViewById<TextView>(R.id.mTvAddress)
                                    tvName.text = marker?.title
                                    tvAddress.text = marker?.snippet
                                    return infoWindow
                                }
                            })
                            // The title is the logistics category name. The snippet starts empty
                            // until the reverse geocode fills it.
                            val markerOption = MarkerOptions().run {
                                position(location)
                                draggable(false)
                                icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_container_truck_car_location))
                                title(driverDetail!!.logisticsCategoryName)
                                snippet("")
                            }
                            // marker keeps the most recently added marker, and the geocode
                            // callback updates that one. A reload replaces the earlier marker.
                            marker?.remove()
                            marker = it.addMarker(markerOption)
                            marker?.showInfoWindow()

                            // A new search object and listener are created on every location load.
                            // The listener writes to the marker field, not to a captured marker.
                            val geocoderSearch = GeocodeSearch(context)
                            geocoderSearch.setOnGeocodeSearchListener(
                                object : GeocodeSearch.OnGeocodeSearchListener {
                                    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                                        // The snippet is updated only when rCode is 1000. Any
                                        // other code leaves the snippet empty.
                                        if (rCode == 1000) {
                                            marker?.snippet = result?.regeocodeAddress?.formatAddress
                                            marker?.showInfoWindow()
                                        }
                                    }

                                    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
                                    }
                                })
                            // The reverse lookup searches within 200 metres of the point, and its
                            // result arrives later through the listener above.
                            val regeocodeQuery = RegeocodeQuery(LatLonPoint(location.latitude, location.longitude), 200F, "autonavi")
                            geocoderSearch.getFromLocationAsyn(regeocodeQuery)
                        }
                    } else {
                        mTvShare.visibility = View.GONE
                    }
                }
            }

            // Location failures are silent, so the map keeps its previous state.
            override fun onFailure(result: HttpResultEntity<LastLocationEntity>) {
            }

            override fun showError(msg: String, errorCode: Int) {
            }
        })
    }

    override fun getLayoutId() = R.layout.activity_container_truck_status

    override fun initView() {
        // The AMap MapView needs its onCreate with the saved state before it is used. onResume,
        // onPause, onSaveInstanceState and onDestroy below forward the rest of the lifecycle to
        // it.
        mLayoutMap.onCreate(savedState)
        mGetCallCarDriverDetailPresenter.getDriverDetail(mId)
    }

    fun onBackClick(v: View) {
        finish()
    }

    /**
     * Does nothing until the detail has loaded, and also when the mobile number is empty.
     */
    fun onCallClick(v: View) {
        driverDetail?.let {
            if (it.dirverMobile.isNotEmpty()) {
                // ACTION_DIAL only opens the dialer with the number filled in. It does not place
                // the call.
                startActivity(Intent(Intent.ACTION_DIAL).also { intent ->
                    intent.data = Uri.parse("tel:${it.dirverMobile}")
                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The map view is destroyed here, and all three presenters have their views detached.
        mLayoutMap.onDestroy()
        mGetCallCarDriverDetailPresenter.detachView()
        mConfirmDriverStatusPresenter.detachView()
        mGetLatestLocationPresenter.detachView()
    }

    /**
     * The tapped view's on-screen rectangle is passed along with the image URL to the preview
     * builder. The preview shows that single image at index 0, with dragging turned off.
     */
    fun onImageClick(v: View) {
        driverDetail?.let {
            val image = it.image
            if (image != null && image.isNotEmpty()) {
                val bounds = Rect()
                v.getGlobalVisibleRect(bounds)
                run {
                    GPreviewBuilder.from(activity)
                        .to(PhotoPreviewActivity::class.java)
                        .setSingleData(PhotoAttrEntity(image, bounds, ""))
                        .setUserFragment(PhotoPreviewFragment::class.java)
                        .setSingleFling(true)
                        .setCurrentIndex(0)
                        .setDrag(false)
                }.start()
            }
        }
    }

    /**
     * Toggles between the detail panel and the map. The label and arrow always change together
     * with the visibility, so they stay in step whichever state the panel was left in.
     */
    fun onOpenClick(v: View) {
        if (mLayoutDetail.visibility == View.VISIBLE) {
            mLayoutDetail.visibility = View.GONE
            mTvStatus.text = "状态"
            mIvOpen.setImageResource(R.drawable.ic_more_orange_up)
        } else {
            mLayoutDetail.visibility = View.VISIBLE
            mTvStatus.text = "地图"
            mIvOpen.setImageResource(R.drawable.ic_more_orange_down)
        }
    }

    fun onOperationClick(v: View) {
        driverDetail?.let {
            // The dialog text follows the same categories 27 to 29 used when rendering. Any other
            // category gives empty content.
            val msg = when (it.logisticsCategoryId.toInt()) {
                27 -> getString(R.string.confirm_take_box)
                28 -> getString(R.string.confirm_loading)
                29 -> getString(R.string.confirm_drop_box)
                else -> ""
            }
            val customDialog = CustomDialog(context)
            customDialog.configure(content = msg,
                    rightListener = View.OnClickListener {
                        // Always sends status 2 for mId, whatever the current step is. The reload
                        // is triggered in the presenter's onSuccess callback.
                        mConfirmDriverStatusPresenter.changeStatus(mId, 2)
                    })
                .show()
        }
    }

    override fun onPause() {
        super.onPause()
        mLayoutMap.onPause()
    }

    override fun onResume() {
        super.onResume()
        mLayoutMap.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mLayoutMap.onSaveInstanceState(outState)
    }

    /**
     * Marks that a share started from this screen is still waiting for its result, so onWxShare
     * ignores share events that arrive when no share is pending.
     */
    private var isWaitingForShare = false
    fun onShareClick(v: View) {
        driverDetail?.let {
            isWaitingForShare = true
            loadingDialog.show()
            // The loading dialog is passed into the share call, and it is dismissed again in
            // onWxShare.
            WeChatShare.getInstance().shareWebpage(loadingDialog,
                "分享", "分享位置",
                HttpManager.getInstance().getMapUrl(it.id),
                false)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxShare(event: WxShareEvent) {
        // The dialog is dismissed for any result code. Only code 0 (success) and code 1 (cancel)
        // show a toast.
        if (isWaitingForShare) {
            loadingDialog.dismiss()
            when (event.errCode) {
                0 ->
                    ToastUtil.showToast(this@ContainerTruckStatusActivity, getString(R.string.share_success))
                1 ->
                    ToastUtil.showToast(this@ContainerTruckStatusActivity, getString(R.string.cancel_share))
            }
        }
        // The flag is cleared on every event, so only the first event after a share is handled.
        isWaitingForShare = false
    }
}
