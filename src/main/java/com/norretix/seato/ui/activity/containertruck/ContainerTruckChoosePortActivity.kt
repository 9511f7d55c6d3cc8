/*
 * Screen that loads the port list into a recycler view and passes a successful child result back
 * to whoever opened it. initView starts the port request, and each success builds a new adapter
 * over the returned list. Any activity started for a result from here that returns RESULT_OK has
 * its data forwarded unchanged, and this screen then closes. The presenter is attached at
 * construction and detached in onDestroy.
 */
package com.norretix.seato.ui.activity.containertruck

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.PortEntity
import com.norretix.seato.mvp.presenter.PortPresenter
import com.norretix.seato.mvp.contract.HomeContract.PortListView
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.containertruck.ContainerTruckChoosePortAdapter
import com.norretix.seato.util.RecyclerViewUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_container_truck_choose_port.*

class ContainerTruckChoosePortActivity : BaseActivity() {

	companion object Launcher {
		fun start(activity: AppCompatActivity, requestCode: Int) {
			activity.startActivityForResult(Intent(activity, ContainerTruckChoosePortActivity::class.java), requestCode)
		}

		fun startForResult(activity: AppCompatActivity, fragment: Fragment, requestCode: Int) {
			// Starting through the fragment makes the result arrive in that fragment's
			// onActivityResult instead of the activity's.
			activity.startActivityFromFragment(fragment, Intent(activity, ContainerTruckChoosePortActivity::class.java), requestCode)
		}
	}

	// Replaced wholesale on each successful load rather than modified.
	private var ports: List<PortEntity> = mutableListOf()

	private val mGetPortsPresenter by lazy { PortPresenter() }

	init {
		mGetPortsPresenter.attachView(object : PortListView {
			override fun showLoading() {
				loadingDialog.show()
			}

			override fun onSuccess(result: HttpResultEntity<ListEntity<PortEntity>>) {
				result.data?.run {
					ports = list
					// A fresh adapter is built over the new list on every success.
					mLvDisplay.adapter = ContainerTruckChoosePortAdapter(context, ports)
				}
			}

			override fun showError(msg: String, code: Int) {
				ToastUtil.showToast(this@ContainerTruckChoosePortActivity, msg)
			}

			override fun hideLoading() {
				loadingDialog.dismiss()
			}

			override fun onFailure(result: HttpResultEntity<ListEntity<PortEntity>>) {
				ToastUtil.showToast(this@ContainerTruckChoosePortActivity, result.msg)
			}
		})
	}


	override fun getLayoutId(): Int {
		return R.layout.activity_container_truck_choose_port
	}

	override fun initView() {
		RecyclerViewUtil.initRecyclerView(mLvDisplay)
		mGetPortsPresenter.loadPorts()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Only an else branch exists, so every request code is handled the same way.
		when (requestCode) {
			else -> {
				super.onActivityResult(requestCode, resultCode, data)
				// Cancelled or other non-OK results leave this screen open so the user can pick
				// again.
				if (resultCode == Activity.RESULT_OK) {
					setResult(resultCode, data)
					finish()
				}
			}
		}
	}

	//region Layout text and click
	fun onBackClick(v: View) {
		finish()
	}
	//endregion

	override fun onDestroy() {
		super.onDestroy()
		// Detached after super.onDestroy so a late port response no longer reaches this screen's
		// callbacks.
		mGetPortsPresenter.detachView()
	}

}
