/*
 * Shows the user's saved addresses as a paged list where they can multi-select and delete entries,
 * or, in choose mode, pick one address and return it to the caller. The initializer attaches both
 * presenters. The first loads pages into `addresses` and updates the list, the "more" label and
 * the edit bar. The second deletes the selected ids and then reloads from page 1. initView wires
 * up pull-to-refresh and scroll-to-bottom paging, then starts the first load. `page`, `pageCount`
 * and `isLoading` are shared by the scroll listener, fetchAddresses and the load callbacks.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.graphics.Rect
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.AddressEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.presenter.user.GetAddressPresenter
import com.norretix.seato.mvp.presenter.user.RemoveAddressPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.AddressMangementAdapter
import com.norretix.seato.ui.fragment.base.BaseFragment
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_address_management.*

/**
 * 收获地址管理
 *
 */
class AddressMangementActivity : BaseActivity() {

    companion object {
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, AddressMangementActivity::class.java))
        }

        /**
         * No "id" extra is added here, so mId stays null and every load passes an empty id.
         */
        fun startForResultFromFragment(activity: AppCompatActivity, fragment: BaseFragment,
                                       isChoose: Boolean, requestCode: Int) {
            activity.startActivityFromFragment(fragment, Intent(activity, AddressMangementActivity::class.java)
                    .putExtra("isChoose", isChoose), requestCode)
        }

        /**
         * The caller receives the chosen address under the "selected" extra, set in onEditClick.
         */
        fun startForResult(activity: AppCompatActivity, isChoose: Boolean, id: String, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, AddressMangementActivity::class.java)
                    .putExtra("isChoose", isChoose).putExtra("id", id), requestCode)
        }
    }

    /**
     * 是否为选择模式
     */
    private val isChoose: Boolean by lazy { intent.getBooleanExtra("isChoose", false) }

    /**
     * 请求地址列表时传入的id
     */
    private val mId: String? by lazy { intent.getStringExtra("id") }

    // Only toggled outside choose mode; it decides whether the bottom delete bar is shown and
    // whether the adapter is in select mode.
    private var isEditing = false
    // Set in showLoading and cleared in hideLoading, so the scroll listener cannot request another
    // page while one is in flight.
    private var isLoading = false
    // Page numbers start at 1; pageCount comes from each response and bounds scroll paging.
    private var page = 1
    private var pageCount = 1
    // The adapter is built over this same list instance, so the list is refilled or appended in
    // place rather than replaced.
    private var addresses = mutableListOf<AddressEntity>()
    private val mAdapter: AddressMangementAdapter by lazy {
        AddressMangementAdapter(context, isChoose, addresses)
    }
    private val mGetAddressPresenter: GetAddressPresenter by lazy { GetAddressPresenter() }
    private val mRemoveAddressPresenter: RemoveAddressPresenter by lazy { RemoveAddressPresenter() }

    // The callbacks only touch views when they fire, which happens after initView has started a
    // load.
    init {
        mGetAddressPresenter.attachView(object : UserContract.AddressListView {

            override fun onSuccess(result: HttpResultEntity<ListEntity<AddressEntity>>) {
                result.data?.let {
                    pageCount = it.pageCount
                    // A first-page result replaces the list and re-sets the adapter; outside
                    // choose mode this also ends edit mode, so a reload never leaves stale
                    // selection UI.
                    if (page == 1) {
                        addresses.clear()
                        addresses.addAll(it.list)
                        mLvDisplay.adapter = mAdapter
                        if (isChoose) {
                            mAdapter.selectMode = true
                        } else {
                            isEditing = false
                            mTvEdit.text = getString(R.string.edit_edit)
                            mLayoutBottom.visibility = View.GONE
                            mAdapter.selectMode = isEditing
                        }
                    } else {
                        // Later pages are appended and the adapter is only notified.
                        addresses.addAll(it.list)
                        mAdapter.notifyDataSetChanged()
                    }
                    // For example, with page 2 and pageCount 2 the label reads "no more"; with
                    // page 1 and pageCount 3 it reads "get more".
                    if (page == 1 && addresses.isEmpty()) {
                        mTvMore.visibility = View.GONE
                    } else {
                        mTvMore.visibility = View.VISIBLE
                        if (page == pageCount) {
                            mTvMore.text = getString(R.string.no_more)
                        } else {
                            mTvMore.text = getString(R.string.get_more)
                        }
                    }
                }
            }


            // Routed through showError, so a failed page also rolls back the page counter.
            override fun onFailure(result: HttpResultEntity<ListEntity<AddressEntity>>) {
                showError(result.msg, 0)
            }

            override fun showLoading() {
                isLoading = true
                // The blocking dialog appears only for a first-page load with no pull-to-refresh
                // spinner showing; later pages load without it.
                if (page == 1 && !mLayoutRefresh.isRefreshing) {
                    loadingDialog.show()
                }
            }

            override fun hideLoading() {
                // Whichever indicator showLoading relied on is the one cleared: the spinner if
                // refreshing, otherwise the dialog.
                if (mLayoutRefresh.isRefreshing) {
                    mLayoutRefresh.isRefreshing = false
                } else {
                    loadingDialog.dismiss()
                }
                isLoading = false
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@AddressMangementActivity, msg)
                // Undoes the increment made by the scroll listener, e.g. a failed page 3 leaves
                // page at 2 so the next scroll retries page 3.
                if (page > 1) {
                    page--
                }
                if (page == 1 && addresses.isEmpty()) {
                    mTvMore.visibility = View.GONE
                } else {
                    mTvMore.visibility = View.VISIBLE
                    if (page == pageCount) {
                        mTvMore.text = getString(R.string.no_more)
                    } else {
                        mTvMore.text = getString(R.string.get_more)
                    }
                }
            }
        })

        mRemoveAddressPresenter.attachView(object : UserContract.DeleteAddressView {

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(context, getString(R.string.delete_success))
                // Selections refer to ids that may now be gone, so they are dropped before the
                // list reloads from page 1.
                mAdapter.selectedEntities.clear()
                fetchAddresses(true)
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(context, result.msg)
            }

            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(context, msg)
            }
        })
    }

    override fun getLayoutId() = R.layout.activity_address_management

    override fun initView() {

        if (isChoose) {
            mTvEdit.text = getString(R.string.confirm)
        }

        // Pull-to-refresh always restarts from page 1.
        mLayoutRefresh.setOnRefreshListener { fetchAddresses(true) }

        mLayoutScroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            val view = v!!.getChildAt(0)
            // The bottom is reached when scrollY equals the content height minus the viewport
            // height, e.g. 2000 − 1200 = 800.
            if (scrollY == (view.measuredHeight - v.measuredHeight) && page < pageCount && !isLoading) {
                page++
                mGetAddressPresenter.loadAddresses(mId ?: "", page, 10)
            }
        })

        RecyclerViewUtil.initRecyclerView(mLvDisplay, LinearLayoutManager.VERTICAL, RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.RectProvider {
            override fun getItemRect(adapterPosition: Int): Rect {
                // Only the first item gets a top inset, so the gap between items is not doubled.
                val size = resources.getDimensionPixelOffset(R.dimen.large)
                return Rect(size, if (adapterPosition == 0) size else 0, size, size)
            }
        }))

        // Initial load without refresh: page stays 1 and the dialog, not the spinner, shows
        // progress.
        fetchAddresses(false)
    }

    private fun fetchAddresses(isOnRefresh: Boolean) {
        if (isOnRefresh) {
            page = 1
            pageCount = 1
            // Setting the spinner before loading makes showLoading skip the dialog and hideLoading
            // stop the spinner instead.
            mLayoutRefresh.isRefreshing = true
        }
        mGetAddressPresenter.loadAddresses(mId ?: "", page, 10)
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onEditClick(v: View) {
        if (isChoose) {
            if (mAdapter.selectedEntities.isEmpty()) {
                ToastUtil.showToast(context, getString(R.string.please_selected_address))
            } else {
                // Returns the first value in selectedEntities's iteration order as the chosen
                // address.
                val selectItem = mAdapter.selectedEntities.values.toTypedArray()[0]
                setResult(RESULT_OK, Intent().putExtra("selected", selectItem))
                finish()
            }
        } else {
            isEditing = !isEditing
            if (isEditing) {
                mTvEdit.text = getString(R.string.edit_finish)
                mLayoutBottom.visibility = View.VISIBLE
            } else {
                mTvEdit.text = getString(R.string.edit_edit)
                mLayoutBottom.visibility = View.GONE
            }
            mAdapter.selectMode = isEditing
        }
    }

    fun onDeleteClick(v: View) {
        if (mAdapter.selectedEntities.isEmpty()) {
            // Pressing delete with nothing selected on an empty list simply leaves edit mode.
            if (addresses.isEmpty()) {
                isEditing = false
                mTvEdit.text = getString(R.string.edit_edit)
                mLayoutBottom.visibility = View.GONE
                mAdapter.selectMode = isEditing
            } else {
                ToastUtil.showToast(context, getString(R.string.please_selected_delete_item))
            }
        } else {
            // Selected keys are joined with underscores, e.g. keys 3 and 7 give "3_7" once the
            // trailing underscore is removed.
            val idsStr = StringBuffer()
            mAdapter.selectedEntities.keys.forEach {
                idsStr.append("${it}_")
            }
            if (idsStr.isNotEmpty()) {
                idsStr.deleteCharAt(idsStr.length - 1)
            }
            mRemoveAddressPresenter.deleteItems(idsStr.toString())
        }
    }

    // Leaves edit mode without deleting; the adapter's selected entries are not cleared here.
    fun onCancelClick(v: View) {
        isEditing = false
        mTvEdit.text = getString(R.string.edit_edit)
        mLayoutBottom.visibility = View.GONE
        mAdapter.selectMode = isEditing
    }

    // Detaches the views that were attached in the initializer.
    override fun onDestroy() {
        super.onDestroy()
        mGetAddressPresenter.detachView()
        mRemoveAddressPresenter.detachView()
    }
}
