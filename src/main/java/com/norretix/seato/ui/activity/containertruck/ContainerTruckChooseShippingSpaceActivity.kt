/*
 * Loads the shipping-space list from ShippingSpacePresenter and shows it in a vertical
 * RecyclerView with spacing around each card. It can be opened from an activity or on behalf of a
 * fragment, and the two paths differ only in who receives the result. Presenter callbacks are
 * attached at construction and drive the loading dialog, error toasts and the adapter. initView
 * configures the list's layout and decoration first and only then requests the data. There is no
 * onActivityResult here, so any returned result must be set by code outside this class.
 */
package com.norretix.seato.ui.activity.containertruck

import android.content.Intent
import android.graphics.Rect
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.ContainerTruckContract.ShippingSpaceListView
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.containertruck.ShippingSpaceEntity
import com.norretix.seato.mvp.presenter.containertruck.ShippingSpacePresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckChooseShippingSpaceAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil

class ContainerTruckChooseShippingSpaceActivity : BaseActivity() {

    companion object Launcher {
        fun start(activity: AppCompatActivity, requestCode: Int) {
            // The result comes back to the launching activity's onActivityResult.
            activity.startActivityForResult(Intent(activity, ContainerTruckChooseShippingSpaceActivity::class.java),
                    requestCode)
        }

        /**
         * Uses FragmentActivity.startActivityFromFragment, so the result is routed to the given
         * fragment's onActivityResult rather than the activity's. The support library requires the
         * request code to fit in the lower 16 bits.
         */
        fun startForResult(activity: AppCompatActivity, fragment: Fragment, requestCode: Int) {
            activity.startActivityFromFragment(fragment,
                    Intent(activity, ContainerTruckChooseShippingSpaceActivity::class.java),
                    requestCode)
        }
    }

    private val shippingSpacePresenter: ShippingSpacePresenter by lazy {
        ShippingSpacePresenter()
    }

    init {
        // Attached before any data request, so that showLoading from getShippingSpaces has a view
        // to reach.
        shippingSpacePresenter.attachView(object : ShippingSpaceListView {
            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showLoading() {
                loadingDialog.show()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ContainerTruckChooseShippingSpaceActivity, msg)
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<ShippingSpaceEntity>>) {
                ToastUtil.showToast(this@ContainerTruckChooseShippingSpaceActivity, result.msg)
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<ShippingSpaceEntity>>) {
                // The list is handed straight to a new adapter and not kept in a field. Each
                // success replaces the whole adapter.
                result.data?.run {
                    findViewById<RecyclerView>(R.id.mLvDisplay)
                            .adapter = ContainerTruckChooseShippingSpaceAdapter(context, this.list)
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_container_truck_choose_shippingspace

    override fun initView() {
        RecyclerViewUtil.initRecyclerView(findViewById<RecyclerView>(R.id.mLvDisplay), OrientationHelper.VERTICAL,
                RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.RectProvider {
                    // With margin m, position 0 yields Rect(m, m, m, m) and position 3 yields
                    // Rect(m, 0, m, m).
                    override fun getItemRect(position: Int): Rect {
                        // Looked up on every getItemRect call, once per item position.
                        val margin = resources.getDimensionPixelOffset(R.dimen.large)

                        // Only the first item gets a top margin
                        return Rect(margin,
                                when (position) {
                                    0 -> margin
                                    else -> 0
                                },
                                margin,
                                margin)
                    }
                }))

        // Runs after the RecyclerView has its layout manager and decoration, so the adapter set in
        // onSuccess lands on a configured list. The call takes no filter argument.
        shippingSpacePresenter.getShippingSpaces()
    }

    /**
     * Leaves without setResult, so the caller gets RESULT_CANCELED.
     */
    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        shippingSpacePresenter.detachView()
    }
}
