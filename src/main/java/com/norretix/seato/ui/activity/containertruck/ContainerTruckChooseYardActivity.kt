/*
 * Lists the yards that belong to one port area. The caller opens it with Launcher.start, passing a
 * PortAreaEntity. initView loads the yards for that area's id through YardListPresenter. The view
 * callbacks attached in init handle the loading dialog and toasts, and on success store the list
 * and fill the RecyclerView. The presenter is detached in onDestroy.
 */
package com.norretix.seato.ui.activity.containertruck

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.ContainerTruckContract.YardListView
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.containertruck.PortAreaEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardEntity
import com.norretix.seato.mvp.presenter.containertruck.YardListPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckChooseYardAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil

class ContainerTruckChooseYardActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Packs the area under "portArea", the same key that portAreaEntity later reads.
         */
        fun start(activity: AppCompatActivity, portAreaEntity: PortAreaEntity, requestCode: Int) {
            activity.startActivityForResult(
                    Intent(activity, ContainerTruckChooseYardActivity::class.java)
                            .putExtra("portArea", portAreaEntity), requestCode)
        }
    }

    /**
     * Evaluated lazily in initView. A missing or null "portArea" extra makes the non-null cast
     * throw.
     */
    private val portAreaEntity: PortAreaEntity by lazy {
        intent.getSerializableExtra("portArea") as PortAreaEntity
    }
    /**
     * Starts empty and is replaced only when onSuccess receives non-null data.
     */
    private var yards: List<YardEntity> = arrayListOf()

    private val yardsPresenter: YardListPresenter by lazy {
        YardListPresenter()
    }

    init {
        yardsPresenter.attachView(object : YardListView {
            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showLoading() {
                loadingDialog.show()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ContainerTruckChooseYardActivity, msg)
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<YardEntity>>) {
                ToastUtil.showToast(this@ContainerTruckChooseYardActivity, result.msg)
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<YardEntity>>) {
                result.data?.run {
                    // The reference is replaced, not appended to, so each load shows just the
                    // latest yards.
                    yards = this.list

                    findViewById<RecyclerView>(R.id.mLvDisplay)
                            .adapter = ContainerTruckChooseYardAdapter(context, yards)
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_container_truck_choose_port

    override fun initView() {

        RecyclerViewUtil.initRecyclerView(findViewById<RecyclerView>(R.id.mLvDisplay))

        // The only data request this screen makes. A reload needs another loadYards call.
        yardsPresenter.loadYards(portAreaEntity.id)
    }

    /**
     * Closes without a result, so the caller sees RESULT_CANCELED.
     */
    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        yardsPresenter.detachView()
    }

}
