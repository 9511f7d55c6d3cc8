/*
 * Shows a paged list of follows, fetched ten per page through a presenter, with pull-to-refresh
 * and a scroll-to-bottom load of the next page. It also has an edit mode for deleting selected
 * entries. Both presenters get their view callbacks in `init`, and those callbacks drive the
 * shared state: `page`, `pageCount`, `isLoading`, `editMode` and the `follows` list the adapter
 * wraps. A page-1 result replaces the list and leaves edit mode, while later pages append. A
 * successful delete clears the selection and reloads from page 1.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.graphics.Rect
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.FollowEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.presenter.user.DeleteFollowPresenter
import com.norretix.seato.mvp.presenter.user.GetFollowsPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.FollowAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_follow.*

class FollowActivity : BaseActivity() {

    // Mirrored into `adapter.editMode` and the bottom bar's visibility; every path that changes it
    // updates all three together.
    private var editMode = false
    // True between `showLoading` and `hideLoading`, so scrolling while a request is in flight
    // cannot advance `page` a second time.
    private var isLoading = false

    // The adapter is built on this same instance, so in-place `clear`/`addAll` is what the adapter
    // displays.
    private var follows: MutableList<FollowEntity> = ArrayList()
    // Attached to `mLvDisplay` only when a page-1 result arrives.
    private val adapter: FollowAdapter by lazy {
        FollowAdapter(
            context,
            follows
        )
    }

    private var page = 1                   // 页码
    private var pageCount = 1              // 页数

    private val followsPresenter: GetFollowsPresenter by lazy {
        GetFollowsPresenter()
    }
    private val deleteFollowPresenter: DeleteFollowPresenter by lazy {
        DeleteFollowPresenter()
    }

    // Attaching here means both callbacks exist before `initView` sends the first request.
    init {
        followsPresenter.attachView(object : UserContract.FollowListView {

            override fun showLoading() {
                isLoading = true
                // Later pages and pull-to-refresh show no dialog, since the refresh layout already
                // shows its own spinner.
                if (page == 1 && !mLayoutRefresh.isRefreshing) {
                    loadingDialog.show()
                }
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<FollowEntity>>) {
                val listEntity = result.data
                if (listEntity != null) {
                    pageCount = listEntity.pageCount
                    // Page 1 replaces the data, sets the adapter on the list again and resets edit
                    // mode, so a reload never stays in a half-selected edit state.
                    if (page == 1) {
                        follows.clear()
                        follows.addAll(listEntity.list)

                        mLvDisplay.adapter = adapter
                        editMode = false
                        mTvEdit.text = getString(R.string.edit_edit)
                        mLayoutBottom.visibility = View.GONE
                        adapter.editMode = editMode
                    } else {
                        follows.addAll(listEntity.list)
                        adapter.notifyDataSetChanged()
                    }

                    //================更多==================
                    if (page == 1 && follows.isEmpty()) {
                        // An empty first page hides the footer entirely instead of showing "no
                        // more".
                        mTvMore.visibility = View.GONE
                    } else {
                        mTvMore.visibility = View.VISIBLE
                        // With `pageCount` 3, page 3 shows the no-more text and pages 1 or 2 show
                        // the get-more text.
                        mTvMore.text = if (page == pageCount) {
                            getString(R.string.no_more)
                        } else {
                            getString(R.string.get_more)
                        }
                    }
                }
            }

            // Rolls `page` back after a failed page so the next bottom scroll requests it again;
            // for example, page 3 fails, `page` becomes 2, and scrolling increments it back to 3.
            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@FollowActivity, msg)
                if (page > 1) {
                    page--
                }
                if (page == 1 && follows.isEmpty()) {
                    mTvMore.visibility = View.GONE
                } else {
                    mTvMore.visibility = View.VISIBLE
                    mTvMore.text = if (page == pageCount) {
                        getString(R.string.no_more)
                    } else {
                        getString(R.string.get_more)
                    }
                }
            }

            override fun hideLoading() {
                // Closes whichever indicator `showLoading` chose: the refresh spinner if
                // refreshing, otherwise the dialog.
                if (mLayoutRefresh.isRefreshing) {
                    mLayoutRefresh.isRefreshing = false
                } else {
                    loadingDialog.dismiss()
                }
                isLoading = false
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<FollowEntity>>) {
                // Routed through `showError` so a failed response also rolls back `page` and
                // updates the footer.
                showError(result.msg, 0)
            }

        })

        deleteFollowPresenter.attachView(object : UserContract.DeleteFollowView {
            override fun showLoading() {
                loadingDialog.show()
            }

            // The reload goes through page 1, so the success branch there also turns edit mode
            // off.
            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@FollowActivity, getString(R.string.delete_success))
                adapter.selectedFollows.clear()
                loadFollows(true)
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@FollowActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@FollowActivity, result.msg)
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_follow
    }

    override fun initView() {

        mLayoutRefresh.setOnRefreshListener {
            loadFollows(true)
        }

        // `scrollY` equals the child's height minus the viewport height only at the very bottom;
        // content 2000 px tall in a 1200 px view triggers at 800.
        mLayoutScroll.setOnScrollChangeListener { v: NestedScrollView?, scrollX, scrollY, oldScrollX, oldScrollY ->
            val view = v!!.getChildAt(0)
            // 滚动到底部时加载下一页
            if (scrollY == (view.measuredHeight - v.measuredHeight)) {
                // A request is not sent past the last page or while one is pending.
                if (page < pageCount && !isLoading) {
                    page++
                    followsPresenter.loadFollows(1, page, 10)
                }
            }
        }

        // 添加分割容器
        RecyclerViewUtil.initRecyclerView(
            mLvDisplay,
            RecyclerView.VERTICAL,
            RecyclerViewUtil.DividerItemDecoration(object :
                RecyclerViewUtil.DividerItemDecoration.RectProvider {
                override fun getItemRect(position: Int): Rect {

                    // The first item also gets a top gap; the others get only a bottom gap, so
                    // adjacent items are separated by one `space`.
                    val space = resources.getDimensionPixelOffset(R.dimen.large)

                    return when (position) {
                        0 -> {
                            Rect(space, space, space, space)
                        }
                        else -> {
                            Rect(space, 0, space, space)
                        }
                    }
                }
            })
        )

        // Not a refresh, so the first load uses the dialog rather than the refresh spinner.
        loadFollows(false)
    }

    // With `refresh`, the counters reset and the spinner starts before the request, which makes
    // `showLoading` skip the dialog. Without it, the current `page` is requested unchanged.
    private fun loadFollows(refresh: Boolean) {
        if (refresh) {
            page = 1
            pageCount = 1
            mLayoutRefresh.isRefreshing = true
        }
        followsPresenter.loadFollows(1, page, 10)
    }

    fun onBackClick(v: View) {
        finish()
    }

    // Toggles between edit and finish, showing the delete bar only while editing.
    fun onEditClick(v: View) {
        editMode = !editMode
        if (editMode) {
            mTvEdit.text = getString(R.string.edit_finish)
            mLayoutBottom.visibility = View.VISIBLE
        } else {
            mTvEdit.text = getString(R.string.edit_edit)
            mLayoutBottom.visibility = View.GONE
        }
        adapter.editMode = editMode
    }

    fun onCancelClick(v: View) {
        editMode = false
        mTvEdit.text = getString(R.string.edit_edit)
        mLayoutBottom.visibility = View.GONE
        adapter.editMode = editMode
    }

    // With nothing selected, an empty list just leaves edit mode; otherwise the user is asked to
    // select items.
    fun onDeleteClick(v: View) {
        if (adapter.selectedFollows.isEmpty()) {
            if (follows.isEmpty()) {
                editMode = false
                mTvEdit.text = getString(R.string.edit_edit)
                mLayoutBottom.visibility = View.GONE
                adapter.editMode = editMode
            } else {
                ToastUtil.showToast(context, getString(R.string.please_selected_delete_item))
            }
            return
        }

        // Joins the selected keys with underscores, so keys 4 and 9 become "4_9" once the trailing
        // separator is removed; the order follows the map's key iteration.
        val builder = StringBuffer()
        for (key in adapter.selectedFollows.keys) {
            builder.append(key)
            builder.append("_")
        }
        if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length - 1)
        }

        deleteFollowPresenter.deleteFollow(builder.toString(), 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches both presenters so their callbacks stop touching this activity after it is
        // destroyed.
        followsPresenter.detachView()
        deleteFollowPresenter.detachView()
    }

    companion object {
        /**
         * Launches this screen from any `AppCompatActivity`; no extras are passed.
         */
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, FollowActivity::class.java))
        }
    }
}
