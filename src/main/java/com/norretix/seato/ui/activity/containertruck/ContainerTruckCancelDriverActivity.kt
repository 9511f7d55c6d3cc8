/*
 * Screen where the user picks a cancellation reason and cancels a driver for the id the caller
 * passes in. initView requests categories, and the success callback fills the shared list and
 * attaches the adapter. The confirm click sends the id, the selected category id and the trimmed
 * remark to the cancel presenter. On success it returns RESULT_OK to the caller and closes. Both
 * presenters are attached at construction and detached in onDestroy.
 */
package com.norretix.seato.ui.activity.containertruck

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.CategoryEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.presenter.common.GetCategoriesPresenter
import com.norretix.seato.mvp.presenter.containertruck.CancelDriverPresenter
import com.norretix.seato.mvp.contract.HomeContract.CategoryListView
import com.norretix.seato.mvp.contract.ContainerTruckContract.CancelDriverView
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckCancelDriverAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_container_truck_cancel_driver.*

class ContainerTruckCancelDriverActivity : BaseActivity() {

	// Read lazily, when confirm is first clicked; it is null if the caller omitted the extra.
	private val mId by lazy { intent.getStringExtra("id") }

	companion object Launcher {
		fun start(activity: AppCompatActivity, id: String, requestCode: Int) {
			// The caller gets RESULT_OK under requestCode in onActivityResult once the cancel
			// succeeds.
			activity.startActivityForResult(Intent(activity, ContainerTruckCancelDriverActivity::class.java).putExtra("id", id), requestCode)
		}
	}

	// This same list instance is handed to the adapter and is refilled in place, never replaced.
	private var categories: MutableList<CategoryEntity> = mutableListOf()

	private val mAdapter by lazy { ContainerTruckCancelDriverAdapter(context, categories) }

	private val mGetCategoriesPresenter by lazy { GetCategoriesPresenter() }

	private val mCancelDriverPresenter by lazy { CancelDriverPresenter() }

	// Runs at construction, before onCreate, and forces both lazy presenters; the callbacks touch
	// views only when a response arrives after initView has made a request.
	init {
		mGetCategoriesPresenter.attachView(object : CategoryListView {
			override fun showLoading() {
				loadingDialog.show()
			}

			override fun onSuccess(result: HttpResultEntity<ListEntity<CategoryEntity>>) {
				result.data?.run {
					// Clearing first means a repeated load replaces the reasons instead of
					// appending duplicates.
					categories.clear()
					categories.addAll(list)
					// The adapter is attached only once data has arrived; a later success attaches
					// the same adapter again.
					mLvDisplay.adapter = mAdapter
				}
			}

			override fun showError(msg: String, code: Int) {
				ToastUtil.showToast(this@ContainerTruckCancelDriverActivity, msg)
			}

			override fun hideLoading() {
				loadingDialog.dismiss()
			}

			override fun onFailure(result: HttpResultEntity<ListEntity<CategoryEntity>>) {
				ToastUtil.showToast(this@ContainerTruckCancelDriverActivity, result.msg)
			}
		})
		mCancelDriverPresenter.attachView(object : CancelDriverView {
			override fun showLoading() {
				loadingDialog.show()
			}

			override fun onSuccess(result: HttpResultEntity<String>) {
				ToastUtil.showToast(this@ContainerTruckCancelDriverActivity, "取消成功")
				// The result is set before finish so that the caller receives RESULT_OK.
				setResult(Activity.RESULT_OK)
				finish()
			}

			override fun showError(msg: String, code: Int) {
				ToastUtil.showToast(this@ContainerTruckCancelDriverActivity, msg)
			}

			override fun hideLoading() {
				loadingDialog.dismiss()
			}

			override fun onFailure(result: HttpResultEntity<String>) {
				ToastUtil.showToast(this@ContainerTruckCancelDriverActivity, result.msg)
			}
		})
	}


	override fun getLayoutId(): Int {
		return R.layout.activity_container_truck_cancel_driver
	}

	override fun initView() {
		RecyclerViewUtil.initRecyclerView(mLvDisplay)
		// The category request always passes the fixed "34"; nothing here varies it.
		mGetCategoriesPresenter.loadCategories("34")
	}

	//region Layout text and click
	fun onBackClick(v: View) {
		finish()
	}
//endregion

	override fun onDestroy() {
		super.onDestroy()
		// Detaching stops late responses from reaching callbacks of a destroyed screen.
		mGetCategoriesPresenter.detachView()
		mCancelDriverPresenter.detachView()
	}

	fun onConfirmClick(v: View) {
		// selected stays null until the user picks a row; this check is what makes the !! below
		// succeed.
		if (mAdapter.selected == null) {
			ToastUtil.showToast(this@ContainerTruckCancelDriverActivity, "请选择取消原因")
			return
		}
		// Surrounding whitespace is trimmed, and an empty remark is still sent.
		val remark = mEtInput.text.toString().trim()
		mCancelDriverPresenter.cancelDriver(mId, mAdapter.selected!!.id, remark)
	}

}
