/*
 * Hosts four tab fragments in one container. Each is added on its first pick, and the previous one
 * is hidden rather than replaced, so a tab keeps its state while hidden. The activity itself is
 * the NoReadMessageView. The unread count is loaded only for a logged-in user, when the My tab is
 * picked or the screen resumes on it, and it is pushed into MyFragment only if that fragment has a
 * view.
 */
package com.norretix.seato.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import com.norretix.seato.R
import com.norretix.seato.manager.AppManager
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.NoReadMessageEntity
import com.norretix.seato.mvp.presenter.user.NoReadMessagePresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.fragment.home.ContainerTruckFragment
import com.norretix.seato.ui.fragment.home.HomeFragment
import com.norretix.seato.ui.fragment.home.MyFragment
import com.norretix.seato.ui.fragment.home.ShippingSpaceFragment
import kotlinx.android.synthetic.main.activity_home.*

/**
 * 主页：首页、舱位、集卡、我的四个标签
 */
class HomeActivity : BaseActivity(), UserContract.NoReadMessageView {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, HomeActivity::class.java))
        }
    }

    // Each fragment is created on first access. select compares by identity, so these single
    // instances are the ones that must be passed to it.
    private val homeFragment by lazy { HomeFragment.create() }
    private val shippingSpaceFragment by lazy { ShippingSpaceFragment.newInstance() }
    private val containerTruckFragment by lazy { ContainerTruckFragment.newInstance() }
    private val myFragment by lazy { MyFragment.newInstance() }

    private val noReadMessagePresenter by lazy { NoReadMessagePresenter() }

    // The visible tab; it is null only before the first select in initView.
    private var current: Fragment? = null

    override fun getLayoutId(): Int = R.layout.activity_home

    override fun initView() {
        noReadMessagePresenter.attachView(this)
        mTvTabHome.setOnClickListener { select(homeFragment) }
        mTvTabShippingSpace.setOnClickListener { select(shippingSpaceFragment) }
        mTvTabContainerTruck.setOnClickListener { select(containerTruckFragment) }
        mTvTabMy.setOnClickListener { select(myFragment) }
        select(homeFragment)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the count when returning to the screen with the My tab shown.
        if (current === myFragment) loadUnreadCount()
    }

    /**
     * 我的：未读消息数量
     */
    private fun loadUnreadCount() {
        // A missing login entity or a blank token skips the request.
        if (AppManager.getInstance().loginEntity?.token?.isNotBlank() == true) {
            noReadMessagePresenter.loadNoReadMessage()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        noReadMessagePresenter.detachView()
    }

    /**
     * 切换标签；再次点击当前标签时回到顶部并刷新
     */
    private fun select(fragment: Fragment) {
        // Tapping the active tab does not switch tabs. Home and shipping space reload from the
        // top, and the other two ignore the tap.
        if (fragment === current) {
            when (fragment) {
                homeFragment -> homeFragment.refreshFromTop()
                shippingSpaceFragment -> shippingSpaceFragment.scrollToTopAndReload()
            }
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        current?.let { transaction.hide(it) }
        // Hide and show keep the fragments' views alive, and add happens only the first time.
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.mFlContent, fragment)
        // The switch goes through even after state has been saved, but it is not kept if the
        // activity is restored from that state.
        transaction.commitAllowingStateLoss()
        current = fragment
        mTvTabHome.isSelected = fragment === homeFragment
        mTvTabShippingSpace.isSelected = fragment === shippingSpaceFragment
        mTvTabContainerTruck.isSelected = fragment === containerTruckFragment
        mTvTabMy.isSelected = fragment === myFragment
        if (fragment === myFragment) loadUnreadCount()
    }

    override fun showLoading() {}

    override fun hideLoading() {}

    override fun showError(ex: String, httpCode: Int) {}

    override fun onSuccess(data: HttpResultEntity<NoReadMessageEntity>) {
        // The count is applied only while MyFragment has a view, so a reply that arrives when it
        // has none is dropped.
        if (myFragment.view != null) myFragment.setUnreadMessageCount(data.data.count)
    }

    override fun onFailure(data: HttpResultEntity<NoReadMessageEntity>) {}
}
