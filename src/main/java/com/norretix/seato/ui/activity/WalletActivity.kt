/*
 * Shows the user's wallet: a balance and red-package amount fetched by a user-info presenter, and
 * a paged list of balance records loaded by a second presenter into a RecyclerView inside a
 * NestedScrollView. Both presenters get their view callbacks in the init block and are detached in
 * onDestroy. Paging state (page, pageCount, loadingMore) is shared by the scroll listener,
 * pull-to-refresh, reloadRecords and the record callbacks, which roll it back or reset it on
 * failure and on reload. A successful return from a request-code-0 activity scrolls to the top and
 * reloads both sources.
 */
package com.norretix.seato.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.BalanceRecordEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.UserInfoEntity
import com.norretix.seato.mvp.presenter.user.GetBalanceRecordsPresenter
import com.norretix.seato.mvp.presenter.user.GetInfoPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.WalletAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_wallet.*
import java.math.BigDecimal

class WalletActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, WalletActivity::class.java))
        }
    }

    private val mGetInfoPresenter by lazy { GetInfoPresenter() }
    private val mGetBalanceRecordPresenter by lazy { GetBalanceRecordsPresenter() }

    /**
     * Built on first use from the records list, which the callbacks below only clear and append to
     * and never reassign.
     */
    private val mAdapter by lazy { WalletAdapter(context, records) }

    private var userInfo: UserInfoEntity? = null
    /**
     * True from showLoading until hideLoading of a record request; the scroll listener checks it
     * so that reaching the bottom again during a request does not start another one.
     */
    private var loadingMore = false

    /**
     * 1-based page last requested; the scroll listener raises it before sending the request, so a
     * failed later page is rolled back in showError.
     */
    private var page = 1
    /**
     * Total pages reported by the last successful response; starting at 1 means no further page is
     * requested before the first answer arrives.
     */
    private var pageCount = 1

    private var records = mutableListOf<BalanceRecordEntity>()

    /**
     * Views are attached at construction, before initView; the callbacks touch layout views, which
     * works because requests are only started from initView onwards.
     */
    init {
        mGetInfoPresenter.attachView(object : UserContract.UserInfoView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(this@WalletActivity, msg)
            }

            override fun onSuccess(result: HttpResultEntity<UserInfoEntity>) {
                userInfo = result.data
                userInfo?.let {
                    // Amounts are rounded half up to two decimals, e.g. 7.125 shows as 7.13 and
                    // 3.5 as 3.50.
                    it.balance?.let { balance ->
                        mTvBalance.text = BigDecimal(balance.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                    }
                    it.redPackage?.let { redPackage ->
                        mTvRedPackage.text = BigDecimal(redPackage.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                    }
                }
            }

            override fun onFailure(result: HttpResultEntity<UserInfoEntity>) {
                ToastUtil.showToast(this@WalletActivity, result.msg)
            }
        })
        mGetBalanceRecordPresenter.attachView(object : UserContract.BalanceRecordListView {
            override fun showLoading() {
                loadingMore = true
                // Only a first-page load that is not a pull-to-refresh shows the blocking dialog;
                // refreshes use the spinner, and later pages show neither.
                if (page == 1 && !mLayoutRefresh.isRefreshing) {
                    loadingDialog.show()
                }
            }

            override fun hideLoading() {
                loadingMore = false
                // Whichever indicator showLoading picked is the one cleared here.
                if (mLayoutRefresh.isRefreshing) {
                    mLayoutRefresh.isRefreshing = false
                } else {
                    loadingDialog.dismiss()
                }
            }

            override fun showError(msg: String, errorCode: Int) {
                ToastUtil.showToast(context, msg)
                // Undoes the increment made by the scroll listener, so the same page is retried
                // when the bottom is reached again.
                if (page > 1) {
                    page -= 1
                }
                // 如果第一页就无数据，直接隐藏底部
                if (page == 1 && records.isEmpty()) {
                    mTvMore.visibility = View.GONE
                } else {
                    mTvMore.visibility = View.VISIBLE
                    // page equal to pageCount means the last page is shown, e.g. page 3 of 3 reads
                    // as no more.
                    mTvMore.text = if (page == pageCount) getString(R.string.no_more) else getString(R.string.get_more)
                }
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<BalanceRecordEntity>>) {
                result.data?.let { list ->
                    pageCount = list.pageCount
                    // 重新载入时清空原来的数据
                    if (page == 1) {
                        records.clear()
                    }
                    records.addAll(list.list)
                    // The first page sets the adapter on the list again, rebinding it to the
                    // cleared and refilled records; later pages only notify the change.
                    if (page == 1) {
                        mLvDisplay.adapter = mAdapter
                    } else {
                        mAdapter.notifyDataSetChanged()
                    }
                    // 如果第一页就无数据，直接隐藏底部
                    if (page == 1 && records.isEmpty()) {
                        mTvMore.visibility = View.GONE
                    } else {
                        mTvMore.visibility = View.VISIBLE
                        mTvMore.text = if (page == pageCount) getString(R.string.no_more) else getString(R.string.get_more)
                    }
                }
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<BalanceRecordEntity>>) {
                // A failed response takes the same path as an error, with error code 0.
                showError(result.msg, 0)
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_wallet

    override fun initView() {
        com.jaeger.library.StatusBarUtil.setColor(activity, ContextCompat.getColor(context, R.color.orange))
        com.jaeger.library.StatusBarUtil.setDarkMode(activity)

        // 添加分割线
        RecyclerViewUtil.initRecyclerView(mLvDisplay, RecyclerView.VERTICAL, RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.RectProvider {
            override fun getItemRect(position: Int): Rect {
                val margin = resources.getDimensionPixelOffset(R.dimen.large)
                // 只有第一项留出顶部边距
                val topMargin = if (position == 0) margin else 0
                return Rect(margin, topMargin, margin, margin)  // 左上右下边距
            }
        }))

        // 刷新监听
        mLayoutRefresh.setOnRefreshListener { reloadRecords(true) }

        // 滑动监听
        mLayoutScroll.setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            val child = v!!.getChildAt(0)
            // The bottom is reached when the scroll offset equals content height minus viewport
            // height, e.g. 2000 px of content in an 800 px view ends at scrollY 1200.
            val isBottom = scrollY == (child.measuredHeight - v.measuredHeight)
            if (isBottom) {
                // Requests the next page only while more pages exist and no request is running, 10
                // records per page.
                if (page < pageCount && !loadingMore) {
                    page++
                    mGetBalanceRecordPresenter.getBalanceRecords(page, 10)
                }
            }
        }

        // 余额
        mTvBalance.text = "0.00"

        // 红包
        mTvRedPackage.text = "0.00"

        // 加载数据
        mGetInfoPresenter.getInfo()
        reloadRecords(false)
    }

    private fun reloadRecords(force: Boolean) {
        // Returns without requesting if the refresh layout view is not found.
        if (mLayoutRefresh == null) return

        // A forced reload restarts from page 1 and turns on the refresh spinner first, so
        // showLoading skips the dialog; a non-forced call requests the current page.
        if (force) {
            page = 1
            pageCount = 1
            mLayoutRefresh.isRefreshing = true
        }
        mGetBalanceRecordPresenter.getBalanceRecords(page, 10)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // After request code 0 returns OK, both the amounts and the record list are fetched again,
        // the list from its first page.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {

            // 滚动至顶
            mLayoutScroll.scrollTo(0, 0)
            // 刷新数据
            mGetInfoPresenter.getInfo()
            reloadRecords(true)
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    // 余额
    fun onBalanceClick(v: View) {
        // Does nothing until user info has loaded.
        this.userInfo?.let {
            WithdrawActivity.start(activity, it, 0)
        }
    }

    // 设置
    fun onSettingClick(v: View) {
        WalletSettingActivity.start(activity)
    }

    // 红包
    fun onRedPackageClick(v: View) {
        RedPackageActivity.start(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        mGetInfoPresenter.detachView()
        mGetBalanceRecordPresenter.detachView()
    }
}
