/*
 * Runs the feedback screen: it shows a three-column grid of categories fetched by one presenter
 * and sends the typed text with the chosen category through a second presenter. Both presenters
 * are created lazily and attached in the init block, when the activity is constructed. Their
 * anonymous views show or hide the shared loading dialog and show toasts. Categories start as an
 * empty list; a successful load replaces that list, makes the container visible and binds the
 * adapter. Both presenters are detached in onDestroy, and a successful submission closes the
 * screen.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.norretix.seato.R
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.presenter.common.GetCategoriesPresenter
import com.norretix.seato.mvp.presenter.user.FeedBackPresenter
import com.norretix.seato.mvp.model.entity.CategoryEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.FeedBackAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil

import java.util.ArrayList

class FeedBackActivity : BaseActivity() {

    /**
     * This list is replaced as a whole, never changed in place, so the adapter keeps whichever
     * list it receives on first access.
     */
    private var categories: List<CategoryEntity> = ArrayList()
    /**
     * Built lazily so that the first access, in onSuccess, passes in the loaded list rather than
     * the initial empty one.
     */
    private val mAdapter: FeedBackAdapter
            by lazy { FeedBackAdapter(context, categories) }

    companion object Launcher {
        fun launch(activity: AppCompatActivity) {
            val intent = Intent(activity, FeedBackActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back
    }

    override fun initView() {
        val mLvDisplay = findViewById<RecyclerView>(R.id.mLvDisplay)
        RecyclerViewUtil.setupGrid(mLvDisplay,
                3,
                null,
                RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.RectProvider {
                    // Every cell gets the offset on its left, right and bottom; for example, index
                    // 4 gets Rect(offset, 0, offset, offset).
                    override fun getItemRect(index: Int): Rect {
                        val offset = resources.getDimensionPixelOffset(R.dimen.middle)
                        // Only the first row of the three-column grid gets a top offset
                        val top = if (index in 0..2) offset else 0
                        return Rect(offset, top, offset, offset)
                    }
                }))

        // The categories arrive asynchronously in the onSuccess of the view attached in init, not
        // as a return value here.
        mGetCategoriesPresenter.loadCategories("13")
    }

    fun onBackClick(v: View) {
        finish()
    }

    private val mFeedBackPresenter: FeedBackPresenter by lazy { FeedBackPresenter() }
    private val mGetCategoriesPresenter: GetCategoriesPresenter by lazy { GetCategoriesPresenter() }

    /**
     * Both views attached in init are detached here, after the superclass teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        mGetCategoriesPresenter.detachView()
        mFeedBackPresenter.detachView()
    }

    /**
     * The input is trimmed first, so text made only of whitespace gets the prompt toast and no
     * request is sent.
     */
    fun onSubmitClick(v: View) {
        val content = findViewById<EditText>(R.id.mEtInput)
                .text.toString().trim()
        if (content.isBlank()) {
            ToastUtil.showToast(this, getString(R.string.please_input_feedback))
            return
        }
        // With no categories (none loaded yet, or an empty list) the feedback goes without one,
        // and mAdapter is not read before they arrive.
        val category = if (categories.isEmpty()) null else categories[mAdapter.selectedPosition]
        // Without a category, the id and the name are both sent as empty strings.
        mFeedBackPresenter.submit(category?.id ?: "", category?.name ?: "", content)
    }

    /**
     * This runs during construction, and it first touches the lazy presenters, which are created
     * here.
     */
    init {
        mGetCategoriesPresenter.attachView(object : HomeContract.CategoryListView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun showError(msg: String, type: Int) {
                ToastUtil.showToast(this@FeedBackActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<CategoryEntity>>) {
                ToastUtil.showToast(this@FeedBackActivity, result.msg)
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<CategoryEntity>>) {
                val data = result.data
                // If the data is null, the container stays hidden and categories stays empty, so a
                // later submit sends no category.
                if (data != null) {
                    categories = data.list
                    findViewById<LinearLayout>(R.id.mLayoutContainer)
                            .visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.mLvDisplay)
                            .adapter = mAdapter
                }
            }
        })
        mFeedBackPresenter.attachView(object : UserContract.FeedbackView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun showError(msg: String, type: Int) {
                ToastUtil.showToast(this@FeedBackActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@FeedBackActivity, result.msg)
            }

            // Closing the activity also runs onDestroy, which detaches both presenters.
            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@FeedBackActivity, getString(R.string.submit_success))
                finish()
            }

        })
    }
}
