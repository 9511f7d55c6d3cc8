/*
 * Lets the user pick one or more ports and stores that choice for the rest of the app. The port
 * list comes from PortPresenter into ChoosePortAdapter. The ports picked so far live in the
 * adapter's selectedPorts map, keyed by port id, and also appear as a row of removable chips. A
 * refresh reads the device location and asks NearByPortPresenter for the nearest port. Leaving the
 * screen by either back path runs saveSelection, which writes AppManager's selectedPorts and
 * autoSelect, persists them to the default SharedPreferences as JSON, and finishes with RESULT_OK,
 * or with RESULT_CANCELED when nothing changed.
 */
package com.norretix.seato.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.norretix.seato.R
import com.norretix.seato.config.PreferenceKeys
import com.norretix.seato.manager.AppManager
import com.norretix.seato.manager.LocationHelper
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.NearByPortEntity
import com.norretix.seato.mvp.model.entity.PortEntity
import com.norretix.seato.mvp.presenter.NearByPortPresenter
import com.norretix.seato.mvp.presenter.PortPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.ChoosePortAdapter
import com.norretix.seato.util.LogUtil
import com.norretix.seato.util.PermissionHelper
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.DensityUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_choose_port.*

/**
 * 选择口岸界面
 */
class ChoosePortActivity : BaseActivity(){

    // Kept in a field so the location request can be stopped from inside its own listener and
    // again in onDestroy.
    private var
            // 定位客户端
            locationClient: AMapLocationClient? = null
    // 港口列表
    private val ports = arrayListOf<PortEntity>()

    // 适配器
    private val adapter by lazy { ChoosePortAdapter(context, ports) }
    // 港口列表
    private val portsPresenter by lazy { PortPresenter() }
    // 附近的港口
    private val nearByPortPresenter by lazy { NearByPortPresenter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_port
    }

    // A manual selection (autoSelect false) is copied into the adapter's map so list rows and
    // chips start out checked. An automatic selection starts empty. The list is filled later, when
    // the presenter reports back to the view attached in init.
    override fun initView(){
        // 设置列表
        RecyclerViewUtil.initRecyclerView(mLvDisplay)

        // 设置附近的港口
        mTvNearByPort.text = AppManager.getInstance().nearByPort?.name

        // 设置已选择的港口
        if (!AppManager.getInstance().autoSelect){
            // The map is keyed by id, so entries that share an id collapse into one chip.
            AppManager.getInstance().selectedPorts.forEach {
                adapter.selectedPorts.put(it.id, it)
            }
            updateSelectedPortViews()
        }

        // 设置适配器
        mLvDisplay.adapter = adapter

        // 加载港口列表数据
        portsPresenter.loadPorts()
    }

    // Rebuilds the whole chip row on each call, one TextView per map entry. It must run after
    // every change to adapter.selectedPorts, or the chips and the list drift apart.
    fun updateSelectedPortViews(){
        // 清空已选择的港口
        mLayoutSelectedPort.removeAllViews()
        adapter.selectedPorts.forEach {
            val padding = resources.getDimensionPixelOffset(R.dimen.middle)
            val itemView = TextView(context).apply {
                setBackgroundResource(R.drawable.bg_selected_port)
                setTextColor(ContextCompat.getColor(this@ChoosePortActivity.context, R.color.white))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                gravity = Gravity.CENTER
                setPadding(padding, 0, padding, 0)
                text = it.value.name
                // The chip carries its port id as its tag, so the click handler knows which map
                // entry to remove.
                tag = it.key
                // After removing the entry, it refreshes the list's check state and rebuilds the
                // chip row, including the chip that was just clicked.
                setOnClickListener { view ->
                    // 移除选中的港口
                    adapter.selectedPorts.remove(view.tag)
                    // 更新列表
                    adapter.notifyDataSetChanged()
                    // 更新已选择港口的视图
                    updateSelectedPortViews()
                }
            }
            // Each chip is 30dp tall and wraps its text, with top and right margins equal to its
            // horizontal padding.
            val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(context, 30f))
            lp.topMargin = padding
            lp.rightMargin = padding
            mLayoutSelectedPort.addView(itemView, lp)
        }
    }

    /**
     * 点击返回
     */
    fun onBackClick(v: View){
        saveSelection()
    }

    // super is not called because saveSelection always ends in finish() with a result set.
    override fun onBackPressed() {
        saveSelection()
    }

    // Stops any location request that is still running so it cannot call back into a destroyed
    // activity.
    override fun onDestroy() {
        super.onDestroy()
        portsPresenter.detachView()
        nearByPortPresenter.detachView()
        locationClient?.stopLocation()
    }

    /**
     * 重新获取附近港口
     */
    fun onRefreshClick(v: View){
        // Only coarse location is requested. Both outcomes end in a nearby-port lookup.
        PermissionHelper.PermissionRequest.with(activity)
                .permissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        locationClient = LocationHelper.getInstance().startLocation(context, AMapLocationListener { location ->
                            LogUtil.log("Location", location.address)
                            // A non-zero errorCode falls back to the coordinates LocationHelper
                            // already holds, rather than using a failed fix.
                            if (location.errorCode == 0){
                                nearByPortPresenter.loadNearByPorts(location.latitude, location.longitude)
                            }else{
                                nearByPortPresenter.loadNearByPorts(LocationHelper.getInstance().latitude, LocationHelper.getInstance().longitude)
                            }
                            // Stopping here limits each refresh to a single location callback.
                            locationClient?.stopLocation()
                        })
                    }

                    override fun onDenied() {
                        nearByPortPresenter.loadNearByPorts(LocationHelper.getInstance().latitude, LocationHelper.getInstance().longitude)
                    }
                }).request()
    }

    /**
     * 保存港口选择的信息
     */
    private fun saveSelection(){
        // There are three outcomes: nothing picked, the same set as before, or a new set. The
        // first two can end early as RESULT_CANCELED without writing preferences.
        if (adapter.selectedPorts.isEmpty()){
            // With nothing picked while already in automatic mode, nothing has changed.
            if (AppManager.getInstance().autoSelect){
                setResult(Activity.RESULT_CANCELED)
                finish()
                return
            }
            // 默认选择最近的港口
            // With no nearby port known, no port stays selected.
            AppManager.getInstance().selectedPorts = AppManager.getInstance().nearByPort?.let {
                // NearByPortEntity is turned into a PortEntity that keeps only its id and name.
                mutableListOf(PortEntity(it.id, it.name))
            } ?: arrayListOf()
            AppManager.getInstance().autoSelect = true
        }else{
            var checked = true
            // Checks whether the picked set equals the stored manual one. Example: stored ids
            // [3,5] with map {5,3} gives equal sizes and both ids present, so the result is
            // canceled. Stored [3,5] with map {3,7} is missing 5, so it falls through to save.
            if (!AppManager.getInstance().autoSelect && AppManager.getInstance().selectedPorts.size == adapter.selectedPorts.size){
                AppManager.getInstance().selectedPorts.forEach {
                    if (!adapter.selectedPorts.containsKey(it.id)){
                        checked = false
                    }
                }
                if (checked){
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    return
                }
            }
            AppManager.getInstance().selectedPorts = adapter.selectedPorts.values.toMutableList()
            // Any non-empty pick switches to manual mode, even one that matches the nearby port.
            AppManager.getInstance().autoSelect = false
        }
        // 保存数据
        PreferenceManager.getDefaultSharedPreferences(context).edit().apply {
            // The list is stored as JSON under selectedPorts and the mode under autoSelect.
            // commit() writes synchronously, so the data is on disk before the activity finishes.
            putString(PreferenceKeys.selectedPorts, Gson().toJson(AppManager.getInstance().selectedPorts))
            putBoolean(PreferenceKeys.autoSelect, AppManager.getInstance().autoSelect)
            commit()
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /**
         * 启动请求结果
         * @param activity 启动活动
         * @param fragment 启动页面
         * @param requestCode 请求码
         */
        fun startForResult(activity: AppCompatActivity, fragment: Fragment, requestCode: Int){
            val intent = Intent(activity, ChoosePortActivity::class.java)
            // Launching through the fragment sends the result to that fragment's onActivityResult,
            // using the given request code.
            activity.startActivityFromFragment(fragment, intent, requestCode)
        }
    }

    // Runs at construction, before initView, so both presenters already have views when loadPorts
    // or a refresh fires.
    init {
        portsPresenter.attachView(object : HomeContract.PortListView{
            override fun showLoading() {
                loadingDialog.show()
            }
            // Replaces the whole list. If data is null the list stays empty.
            override fun onSuccess(result: HttpResultEntity<ListEntity<PortEntity>>) {
                // 清空港口列表
                ports.clear()
                // 添加港口
                result.data?.let { ports.addAll(it.list) }
                // 更新列表
                adapter.notifyDataSetChanged()
            }
            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ChoosePortActivity, msg)
            }
            override fun hideLoading() {
                loadingDialog.dismiss()
            }
            override fun onFailure(result: HttpResultEntity<ListEntity<PortEntity>>) {
                ToastUtil.showToast(this@ChoosePortActivity, result.msg)
            }
        })

        nearByPortPresenter.attachView(object : HomeContract.NearByPortView{
            override fun showLoading() {
                loadingDialog.show()
            }
            override fun onSuccess(result: HttpResultEntity<NearByPortEntity>) {
                // A null data field clears nearByPort. The new value is then persisted as JSON and
                // shown in the label.
                AppManager.getInstance().nearByPort = result.data?.copy()
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PreferenceKeys.nearByPort, Gson().toJson(AppManager.getInstance().nearByPort)).apply()
                mTvNearByPort.text = AppManager.getInstance().nearByPort?.name
            }
            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ChoosePortActivity, msg)
            }
            override fun hideLoading() {
                loadingDialog.dismiss()
            }
            override fun onFailure(result: HttpResultEntity<NearByPortEntity>) {
                ToastUtil.showToast(this@ChoosePortActivity, result.msg)
            }
        })
    }
}
