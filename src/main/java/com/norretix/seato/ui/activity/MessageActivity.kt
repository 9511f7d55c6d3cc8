/*
 * Shows the user's messages as a list loaded ten per page through GetMessagesPresenter, whose view
 * callbacks are set up in the init block. The scroll listener and the refresh path set pageIndex
 * before asking the presenter for that page. onSuccess then replaces the list for page 1 or
 * appends to it otherwise. On error the callbacks roll the paging back, and the loading flag stops
 * a second request while one runs.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.MessageEntity
import com.norretix.seato.mvp.presenter.user.GetMessagesPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.MessageAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_message.*

class MessageActivity : BaseActivity() {

    // Set in showLoading and cleared in hideLoading; the scroll listener only asks for another
    // page while it is false.
    private var loading: Boolean = false
    private val messages = mutableListOf<MessageEntity>()
    private val adapter: MessageAdapter by lazy { MessageAdapter(context, messages) }
    private var pageIndex = 1
    private var pageCount = 1
    // The pages shown when a refresh starts, put back if the refresh fails
    private var pagesBeforeRefresh: Pair<Int, Int>? = null

    private val presenter: GetMessagesPresenter by lazy { GetMessagesPresenter() }

    init {
        presenter.attachView(object : UserContract.MessageListView {
            override fun showLoading() {
                loading = true
                // The dialog appears only for a first page outside a pull to refresh; refreshes
                // use the refresh spinner and later pages show no indicator.
                if (pageIndex == 1 && !mLayoutRefresh.isRefreshing) {
                    loadingDialog.show()
                }
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<MessageEntity>>) {
                pagesBeforeRefresh = null
                result.data?.let {
                    pageCount = it.pageCount
                    // Page 1 replaces the list and reattaches the adapter, so a refresh drops
                    // every older page; later pages are appended.
                    if (pageIndex == 1) {
                        messages.clear()
                        messages.addAll(it.list)
                        mLvDisplay.adapter = adapter
                    } else {
                        messages.addAll(it.list)
                        adapter.notifyDataSetChanged()
                    }
                    if (pageIndex == 1 && messages.isEmpty()) {
                        mTvMore.visibility = View.GONE
                    } else {
                        mTvMore.visibility = View.VISIBLE
                        // The footer says no more once the last page is in, e.g. page 2 of 2, and
                        // get more otherwise; an empty first page hides it.
                        mTvMore.text = getString(if (pageIndex == pageCount) R.string.no_more else R.string.get_more)
                    }

                }
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@MessageActivity, msg)
                // Undoes the scroll listener's increment, e.g. a failed page 3 puts pageIndex back
                // to 2 so the next scroll asks for 3 again. After a refresh taken with 3 of 5
                // pages shown, pageIndex is already 1 and the next line restores 3 and 5.
                if (pageIndex>1) pageIndex--
                // A failed refresh leaves the old pages on screen, so their counts come back too.
                pagesBeforeRefresh?.let { pageIndex = it.first; pageCount = it.second }
                pagesBeforeRefresh = null
                if (pageIndex == 1 && messages.isEmpty()) {
                    mTvMore.visibility = View.GONE
                } else {
                    mTvMore.visibility = View.VISIBLE
                    mTvMore.text = getString(if (pageIndex == pageCount) R.string.no_more else R.string.get_more)
                }
            }

            override fun hideLoading() {
                // Stops whichever indicator showLoading used.
                if (mLayoutRefresh.isRefreshing) mLayoutRefresh.isRefreshing = false else loadingDialog.dismiss()
                loading = false
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<MessageEntity>>) {
                // Failures take the same rollback path as errors, with code 0.
                showError(result.msg, 0)
            }
        })
    }

    companion object Launcher {
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, MessageActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.activity_message

    override fun initView() {
        mLayoutRefresh.setOnRefreshListener { fetchMessages(true) }
        // Load the next page once the scroll view reaches the bottom
        mLayoutScroll.setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            val child: View = v!!.getChildAt(0)
            // True only when the offset reaches the bottom exactly, the content height minus the
            // viewport height.
            if (scrollY == child.measuredHeight - v.measuredHeight) {
                if (pageIndex < pageCount&&!loading) {
                    pageIndex++
                    presenter.loadMessages(pageIndex, 10)
                }
            }
        }
        mLvDisplay.apply { RecyclerViewUtil.initRecyclerView(this) }
        fetchMessages(false)
    }

    // A refresh saves the current pages, then restarts at page 1 of 1 so onSuccess replaces the
    // list; the first call from initView loads pageIndex as it stands.
    private fun fetchMessages(refreshing: Boolean) {
        if (refreshing) {
            pagesBeforeRefresh = pageIndex to pageCount
            pageIndex = 1
            pageCount = 1
            mLayoutRefresh.isRefreshing = true
        }
        presenter.loadMessages(pageIndex, 10)
    }

    fun onBackClick(v: View) = finish()

    override fun onDestroy() {
        super.onDestroy()
        // Keeps the callbacks from touching views after the activity is gone.
        presenter.detachView()
    }
}
