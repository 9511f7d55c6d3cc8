/*
 * Shows the areas of one port in a list and passes a chosen area back to the screen that opened
 * it. Callers open it through Launcher.start with a PortEntity. initView then asks
 * PortAreaPresenter for that port's areas by its id. The view callbacks attached in init run a
 * loading dialog, show errors as toasts and, on success, fill the RecyclerView. A RESULT_OK result
 * coming back from a screen opened from here is passed up unchanged, and this screen closes.
 */
package com.norretix.seato.ui.activity.containertruck

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.ContainerTruckContract.PortAreaListView
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.PortEntity
import com.norretix.seato.mvp.model.entity.containertruck.PortAreaEntity
import com.norretix.seato.mvp.presenter.containertruck.PortAreaPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckChoosePortAreaAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil

class ContainerTruckChoosePortAreaActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Stores the port under the "port" key, which is the key the lazy portEntity reads. The
         * caller's onActivityResult gets requestCode back.
         */
        fun start(activity: AppCompatActivity, portEntity: PortEntity, requestCode: Int) {
            activity.startActivityForResult(
                    Intent(activity, ContainerTruckChoosePortAreaActivity::class.java)
                            .putExtra("port", portEntity), requestCode)
        }
    }

    /**
     * Read on first use, in initView. If the activity is started without a "port" extra, the cast
     * to non-null PortEntity throws.
     */
    private val portEntity: PortEntity by lazy {
        intent.getSerializableExtra("port") as PortEntity
    }
    private var portAreas: List<PortAreaEntity> = arrayListOf()
    private val portAreasPresenter: PortAreaPresenter by lazy {
        PortAreaPresenter()
    }

    /**
     * Runs at construction, so the presenter has a view before initView requests data. The
     * anonymous view holds a reference to this activity until onDestroy detaches it.
     */
    init {
        portAreasPresenter.attachView(object : PortAreaListView {
            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showLoading() {
                loadingDialog.show()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ContainerTruckChoosePortAreaActivity, msg)
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<PortAreaEntity>>) {
                ToastUtil.showToast(this@ContainerTruckChoosePortAreaActivity, result.msg)
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<PortAreaEntity>>) {
                // A null data payload is skipped silently: no list is set and no toast is shown.
                result.data?.run {
                    portAreas = this.list

                    findViewById<RecyclerView>(R.id.mLvDisplay)
                            .adapter = ContainerTruckChoosePortAreaAdapter(context, portAreas)
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_container_truck_choose_port_area

    override fun initView() {

        RecyclerViewUtil.initRecyclerView(findViewById<RecyclerView>(R.id.mLvDisplay))

        portAreasPresenter.getPortAreas(portEntity.id)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hand a confirmed choice back to the caller and close this screen
        if (resultCode == Activity.RESULT_OK) {
            // Forwards the child's Intent as-is, so the caller sees exactly what the child
            // returned.
            setResult(resultCode, data)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here stops later presenter callbacks from reaching a destroyed activity.
        portAreasPresenter.detachView()
    }

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED with no data.
     */
    fun onBackClick(v: View) {
        finish()
    }

}
