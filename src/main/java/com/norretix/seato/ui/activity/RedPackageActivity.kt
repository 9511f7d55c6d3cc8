/*
 * Lists the user's red packages in one of two modes, set by the isChoose extra. In browse mode,
 * opened by start, the card area opens AddRedPackageDialog and a successful add reloads the list.
 * In choose mode, opened by startForResult with the packages already chosen, those are marked
 * selected and confirm returns the adapter's current selection under the same "choose" key. Both
 * presenters are attached in init and detached in onDestroy.
 */
package com.norretix.seato.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View

import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.RedPackageEntity
import com.norretix.seato.mvp.presenter.user.AddRedPackagePresenter
import com.norretix.seato.mvp.presenter.user.GetRedPackagesPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.RedPackageAdapter
import com.norretix.seato.ui.dialog.AddRedPackageDialog
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil

import kotlinx.android.synthetic.main.activity_red_package.*

import java.io.Serializable

class RedPackageActivity : BaseActivity() {

    companion object Launcher {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, RedPackageActivity::class.java))
        }

        /**
         * choose is cast to Serializable for the extra, so it must be a Serializable list such as
         * an ArrayList or the cast throws.
         */
        fun startForResult(activity: AppCompatActivity, choose: List<RedPackageEntity>, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, RedPackageActivity::class.java)
                    .putExtra("choose", choose as Serializable)
                    .putExtra("isChoose", true), requestCode)
        }
    }

    private val isChoose by lazy { intent.getBooleanExtra("isChoose", false) }
    /**
     * Lazy so the cast runs only on first read, which happens only in choose mode; in browse mode
     * the extra is absent and this is never touched.
     */
    private val mChoose by lazy { intent.getSerializableExtra("choose") as MutableList<RedPackageEntity> }
    private val redPackages = arrayListOf<RedPackageEntity>()
    /**
     * The adapter is built over redPackages itself, so clearing and refilling that list in
     * onSuccess changes what the adapter shows.
     */
    private val mAdapter by lazy { RedPackageAdapter(context, isChoose, redPackages) }
    private val mGetRedPackagesPresenter by lazy { GetRedPackagesPresenter() }
    private val mAddRedPackagePresenter by lazy { AddRedPackagePresenter() }

    init {
        mGetRedPackagesPresenter.attachView(object : UserContract.RedPackageListView {
            override fun showLoading() = loadingDialog.show()
            override fun hideLoading() = loadingDialog.dismiss()
            override fun showError(msg: String, code: Int) = ToastUtil.showToast(this@RedPackageActivity, msg)
            override fun onFailure(result: HttpResultEntity<ListEntity<RedPackageEntity>>) = ToastUtil.showToast(this@RedPackageActivity, result.msg)
            override fun onSuccess(result: HttpResultEntity<ListEntity<RedPackageEntity>>) {
                // A null data leaves the list and selection as they were.
                result.data?.let {
                    redPackages.clear()
                    redPackages += it.list
                    if (isChoose) {
                        // previously chosen red packages, keyed by id
                        val map: MutableMap<String, RedPackageEntity> = LinkedHashMap()
                        for (entity in mChoose) {
                            map[entity.id] = entity
                        }
                        mAdapter.selectedPackages = map
                    }
                    // Setting the adapter again on each success makes the RecyclerView rebind
                    // every row from the refilled list.
                    mLvDisplay.adapter = mAdapter
                }
            }
        })
        mAddRedPackagePresenter.attachView(object : UserContract.AddRedPackageView {
            override fun showLoading() = loadingDialog.show()
            override fun hideLoading() = loadingDialog.dismiss()
            override fun showError(msg: String, code: Int) = ToastUtil.showToast(this@RedPackageActivity, msg)
            override fun onFailure(result: HttpResultEntity<String>) = ToastUtil.showToast(this@RedPackageActivity, result.msg)
            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@RedPackageActivity, getString(R.string.add_success))
                // Same arguments as in initView, so the reloaded list matches the current mode and
                // shows the new package.
                mGetRedPackagesPresenter.loadRedPackages(if (isChoose) "1" else "", page = 1, pageSize = 1000)
            }
        })
    }

    override fun getLayoutId() = R.layout.activity_red_package

    override fun initView() {
        RecyclerViewUtil.initRecyclerView(mLvDisplay, RecyclerView.VERTICAL, RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.RectProvider {
            override fun getItemRect(position: Int): Rect =
                    resources.getDimensionPixelOffset(R.dimen.large).let {
                        // Only the first item gets a top inset: with large = 16 px, item 0 gets 16
                        // on all sides and later items 16 left, right and bottom with 0 top, so
                        // neighbouring items are 16 px apart, not 32.
                        Rect(it, if (position == 0) it else 0, it, it)
                    }
        }))
        mTvConfirm.visibility = if (isChoose) View.VISIBLE else View.GONE
        mLayoutCard.visibility = if (!isChoose) View.VISIBLE else View.GONE

        // Requests page 1 with up to 1000 entries.
        mGetRedPackagesPresenter.loadRedPackages(if (isChoose) "1" else "", page = 1, pageSize = 1000)
    }

    fun onBackClick(v: View) = finish()
    fun onCardClick(v: View) {
        AddRedPackageDialog(context, object : AddRedPackageDialog.OnSubmitListener {
            override fun onSubmit(dialog: AddRedPackageDialog, account: String, password: String) {
                dialog.dismiss()
                mAddRedPackagePresenter.addRedPackage(account, password)
            }
        }).show()

    }

    fun onConfirmClick(v: View) {
        // An empty selection is sent as a new empty ArrayList; otherwise the map's values, in
        // insertion order, become the result list.
        setResult(Activity.RESULT_OK, Intent().putExtra("choose", (if (mAdapter.selectedPackages.isEmpty())
            arrayListOf<RedPackageEntity>()
        else
            mAdapter.selectedPackages.values.toList()) as Serializable))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the two attachView calls made in init.
        mGetRedPackagesPresenter.detachView()
        mAddRedPackagePresenter.detachView()
    }
}
