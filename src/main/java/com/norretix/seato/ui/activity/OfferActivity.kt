/*
 * Shows a paged list of offers with pull-to-refresh, loading of further pages of ten when the
 * scroll reaches the bottom, and an edit mode for deleting selected entries. Two view callbacks
 * attached in init receive the presenter results and update the shared offers list, the adapter
 * and the footer text. pageIndex, pageCount and isLoading are shared by the scroll listener, the
 * refresh path and these callbacks. A successful delete reloads from page one, which also leaves
 * edit mode.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.graphics.Rect
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.OfferEntity
import com.norretix.seato.mvp.presenter.user.DeleteOfferPresenter
import com.norretix.seato.mvp.presenter.user.GetOffersPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.OfferAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_offer.*

class OfferActivity : BaseActivity() {

    companion object Launcher {

        /**
         * Opens this screen with no extras.
         */
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, OfferActivity::class.java))
        }

    }

    // Backing list handed to the adapter: page one replaces its contents, later pages append to
    // it.
    private val offers = mutableListOf<OfferEntity>()

    private val mAdapter by lazy { OfferAdapter(context, offers) }

    private val mGetOffersPresenter by lazy { GetOffersPresenter() }

    private val mDeleteOfferPresenter by lazy { DeleteOfferPresenter() }

    // Kept in step with the edit label, the bottom bar visibility and the adapter select mode
    // wherever it changes.
    private var editMode = false

    // Set in showLoading and cleared in hideLoading, so reaching the bottom again while a page is
    // in flight does not request a second page.
    private var isLoading = false

    // One-based page number; pageCount starts equal to it, so load-more stays blocked until the
    // first result sets the real count.
    private var pageIndex = 1

    private var pageCount = 1

    override fun getLayoutId(): Int = R.layout.activity_offer

    init {
        mGetOffersPresenter.attachView(object : UserContract.OfferListView {
            override fun showLoading() {
                isLoading = true
                // The dialog is shown only for a first-page load that is not a pull-to-refresh,
                // because the refresh spinner is already visible in that case.
                if (pageIndex == 1 && mLayoutRefresh.isRefreshing.not()) {
                    loadingDialog.show()
                }
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<OfferEntity>>) {
                result.data?.let {
                    pageCount = it.pageCount
                    // Page one resets the adapter and leaves edit mode, which also covers the
                    // reload after a delete.
                    if (pageIndex == 1) {
                        offers.clear()
                        offers.addAll(it.list)
                        //加载列表
                        mLvDisplay.adapter = mAdapter
                        //重置编辑状态
                        editMode = false
                        mTvEdit.text = getString(R.string.edit_edit)
                        mLayoutBottom.visibility = View.GONE
                        mAdapter.setSelectMode(editMode)
                    } else {
                        offers.addAll(it.list)
                        mAdapter.notifyDataSetChanged()
                    }
                    // The footer is hidden when the first page is empty; otherwise it reads
                    // no_more on the last page, e.g. with pageCount 3 and pageIndex 3, and
                    // get_more with pageIndex 2.
                    if (pageIndex == 1 && offers.isEmpty()) {
                        mTvMore!!.visibility = View.GONE
                    } else {
                        mTvMore!!.visibility = View.VISIBLE
                        var textId = R.string.get_more
                        if (pageIndex == pageCount) {
                            textId = R.string.no_more
                        }
                        mTvMore.text = getString(textId)
                    }
                }
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@OfferActivity, msg)
                // Undoes the increment made by the scroll listener, e.g. a failed page 3 sets
                // pageIndex back to 2, so the next bottom reach asks for page 3 again.
                if (pageIndex > 1) {
                    pageIndex -= 1
                }
                if (pageIndex == 1 && offers.isEmpty()) {
                    mTvMore!!.visibility = View.GONE
                } else {
                    mTvMore!!.visibility = View.VISIBLE
                    var textId = R.string.get_more
                    if (pageIndex == pageCount) {
                        textId = R.string.no_more
                    }
                    mTvMore.text = getString(textId)
                }
            }

            override fun hideLoading() {
                // Stops the spinner if a pull-to-refresh is running, otherwise dismisses the
                // dialog.
                if (mLayoutRefresh.isRefreshing) {
                    mLayoutRefresh.isRefreshing = false
                } else {
                    loadingDialog.dismiss()
                }
                isLoading = false
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<OfferEntity>>) {
                // Goes through showError with code 0, so the page rollback and footer update also
                // apply to server-side failures.
                showError(result.msg, 0)
            }

        })

        mDeleteOfferPresenter.attachView(object : UserContract.DeleteOfferView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(context, getString(R.string.delete_success))
                mAdapter.selectedEntities.clear()
                // The selection is cleared before the reload so removed offers are not kept as
                // selected.
                loadOffers(true)
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(context, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(context, result.msg)
            }
        })

    }

    override fun initView() {

        mLayoutRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadOffers(true)
            }
        })

        //加载更多
        mLayoutScroll.setOnScrollChangeListener { view: NestedScrollView?, _, scrollY, _, _ ->
            if (scrollY == view!!.getChildAt(0).measuredHeight - view.measuredHeight) {
                if (pageIndex < pageCount && isLoading.not()) {
                    pageIndex += 1
                    mGetOffersPresenter.loadOffers(pageIndex, 10)
                }
            }
        }

        //添加分隔线
        RecyclerViewUtil.initRecyclerView(mLvDisplay, LinearLayoutManager.VERTICAL,
                RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.RectProvider {
                    override fun getItemRect(position: Int): Rect {
                        val offset = resources.getDimensionPixelOffset(R.dimen.large)
                        // Each item gets the large offset on the left, right and bottom, and only
                        // the first item gets it on top, so the gap between items is one offset.
                        return Rect(offset, if (position == 0) offset else 0, offset, offset)
                    }
                }))

        //加载票据列表
        loadOffers(false)
    }

    // A refresh resets paging to page one and shows the spinner; the first load passes false and
    // keeps pageIndex at 1, so showLoading shows the dialog instead.
    private fun loadOffers(refresh: Boolean) {
        if (refresh) {
            pageIndex = 1
            pageCount = 1
            mLayoutRefresh.isRefreshing = true
        }
        mGetOffersPresenter.loadOffers(pageIndex, 10)
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onCancelClick(v: View) {
        editMode = false
        mTvEdit.text = getString(R.string.edit_edit)
        mLayoutBottom.visibility = View.GONE
        mAdapter.setSelectMode(editMode)
    }

    fun onDeleteClick(v: View) {
        // With nothing selected, a non-empty list prompts the user to select, while an empty list
        // just leaves edit mode.
        if (mAdapter.selectedEntities.isEmpty()) {
            if (offers.isEmpty() == false) {
                ToastUtil.showToast(context, getString(R.string.please_selected_delete_item))
            } else {
                editMode = false
                mTvEdit.text = getString(R.string.edit_edit)
                mLayoutBottom.visibility = View.GONE
                mAdapter.setSelectMode(editMode)
            }
            return
        }
        // Joins the keys of the selected entries with underscores and drops the trailing one, e.g.
        // keys 12 and 15 give "12_15".
        val sb = StringBuffer()
        mAdapter.selectedEntities.forEach {
            sb.append(it.key).append("_")
        }
        if (sb.isNotEmpty()) {
            sb.deleteCharAt(sb.length - 1)
        }
        mDeleteOfferPresenter.deleteOffers(sb.toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both view callbacks are detached after the base teardown.
        mGetOffersPresenter.detachView()
        mDeleteOfferPresenter.detachView()
    }

    fun onEditClick(v: View) {
        // Toggles edit mode and switches the label, the bottom bar and the adapter select mode
        // together.
        editMode = !editMode
        if (editMode) {
            mTvEdit.text = getString(R.string.edit_finish)
            mLayoutBottom.visibility = View.VISIBLE
        } else {
            mTvEdit.text = getString(R.string.edit_edit)
            mLayoutBottom.visibility = View.GONE
        }
        mAdapter.setSelectMode(editMode)
    }

}
