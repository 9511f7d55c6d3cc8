/*
 * The level this screen shows depends on which areas arrive in the intent. It loads the children
 * of the deepest area given, or of "0" when none is given. ChooseAreaAdapter receives flags saying
 * which level this is, the areas picked so far, showStreet and level. A RESULT_OK coming back to
 * this screen is forwarded unchanged and the screen closes, so a pick several levels deep unwinds
 * the whole chain of screens.
 */
package com.norretix.seato.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.HomeContract.AreaListView
import com.norretix.seato.mvp.model.entity.AreaEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.presenter.AreaPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.ChooseAreaAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil

/**
 * One level of the area picker (province, city, district or street, by the areas handed in). A
 * pick on a deeper level comes back as RESULT_OK with "province", "city", "dist" and "street",
 * and each level passes it on as its own result.
 */
class ChooseAreaActivity : BaseActivity() {

    companion object {
        /**
         * The overloads only fill the missing areas with null; all of them end in the four-area
         * start.
         */
        fun start(activity: AppCompatActivity, requestCode: Int, showStreet: Boolean, level: Int) =
                start(activity, null, null, null, requestCode, showStreet, level)

        fun start(activity: AppCompatActivity, province: AreaEntity?, requestCode: Int, showStreet: Boolean, level: Int) =
                start(activity, province, null, null, requestCode, showStreet, level)

        fun start(activity: AppCompatActivity, province: AreaEntity?, city: AreaEntity?, requestCode: Int, showStreet: Boolean, level: Int) =
                start(activity, province, city, null, requestCode, showStreet, level)

        fun start(activity: AppCompatActivity, province: AreaEntity?, city: AreaEntity?, district: AreaEntity?, requestCode: Int, showStreet: Boolean, level: Int) {
            activity.startActivityForResult(intent(activity, province, city, district, showStreet, level), requestCode)
        }

        /** The result goes to the fragment's onActivityResult. */
        fun startForResult(activity: AppCompatActivity, fragment: Fragment, requestCode: Int, showStreet: Boolean, level: Int) {
            // Only the top level can be started for a fragment, so no areas are passed.
            activity.startActivityFromFragment(fragment, intent(activity, null, null, null, showStreet, level), requestCode)
        }

        /**
         * Null areas are still put as extras. The readers below use as? and treat them as absent.
         */
        private fun intent(activity: AppCompatActivity, province: AreaEntity?, city: AreaEntity?, district: AreaEntity?, showStreet: Boolean, level: Int) =
                Intent(activity, ChooseAreaActivity::class.java).putExtra("province", province).putExtra("city", city)
                        .putExtra("dist", district).putExtra("showStreet", showStreet).putExtra("level", level)
    }

    private val province by lazy { intent.getSerializableExtra("province") as? AreaEntity }
    private val city by lazy { intent.getSerializableExtra("city") as? AreaEntity }
    private val district by lazy { intent.getSerializableExtra("dist") as? AreaEntity }
    private val showStreet by lazy { intent.getBooleanExtra("showStreet", false) }
    /**
     * Passed through unchanged to loadAreas and the adapter; it is 0 when missing.
     */
    private val level by lazy { intent.getIntExtra("level", 0) }

    private val mAreaPresenter by lazy { AreaPresenter() }

    /**
     * The presenter is attached at construction and detached in onDestroy.
     */
    init {
        mAreaPresenter.attachView(object : AreaListView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ChooseAreaActivity, msg)
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<AreaEntity>>) {
                ToastUtil.showToast(this@ChooseAreaActivity, result.msg)
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<AreaEntity>>) {
                result.data?.run {
                    // When the areas are filled in order, exactly one flag is true, marking the
                    // top, province, city or district level. Example: province and city set with
                    // district null makes only the third flag true.
                    findViewById<RecyclerView>(R.id.mLvDisplay).adapter = ChooseAreaAdapter(context,
                            province == null, province != null && city == null, city != null && district == null,
                            district != null, province, city, district, showStreet, level, list)
                }
            }
        })
    }

    /** The plain list screen the yard picker uses too. */
    override fun getLayoutId(): Int = R.layout.activity_container_truck_choose_port

    /**
     * The deepest area given is the parent whose children are listed.
     */
    override fun initView() {
        RecyclerViewUtil.initRecyclerView(findViewById<RecyclerView>(R.id.mLvDisplay))
        // The top level lists the areas under "0".
        mAreaPresenter.loadAreas((district ?: city ?: province)?.id ?: "0", level)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is passed up. A cancelled deeper level leaves this level open for another
        // pick.
        if (resultCode == Activity.RESULT_OK) {
            // The deeper level's data is returned as it is, so the caller reads the same extras
            // whichever level the pick ended on.
            setResult(resultCode, data)
            finish()
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAreaPresenter.detachView()
    }
}
