/*
 * Shows two order lists behind a two-button toggle, swapping a child fragment into
 * mLayoutContainer. The "type" argument given to newInstance is passed on to whichever child list
 * is shown. initData opens tab 0, and the button clicks call selectTab, which ignores taps on the
 * active tab, restyles both buttons and replaces the child through childFragmentManager.
 */
package com.norretix.seato.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import com.norretix.seato.R
import com.norretix.seato.ui.fragment.base.BaseFragment
import com.norretix.seato.ui.fragment.containertruck.ContainerTruckMyOrderFragment
import com.norretix.seato.ui.fragment.shippingspace.ShippingSpaceMyOrderFragment
import kotlinx.android.synthetic.main.fragment_history_order.*

/**
 * 我的订单页面
 */
class HistoryOrderFragment : BaseFragment() {

    companion object {
        /**
         * Use this factory: selectTab reads mType with !!, so an instance made without the "type"
         * argument throws on the first tab switch.
         */
        fun newInstance(type: String) = HistoryOrderFragment().apply {
            arguments = Bundle().apply {
                putString("type", type)
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_history_order

    private val mType: String? by lazy {
        arguments?.getString("type")
    }

    // 当前选择的 Tab 0:物流空间 1:集卡车
    private var currentTab: Int = -1

    // Because currentTab starts at -1, the first call with 0 is not skipped; a value other than 0
    // or 1 still updates currentTab and commits an empty transaction, leaving the old child in
    // place.
    fun selectTab(tab: Int) {
        if (tab == currentTab)
            return

        currentTab = tab

        // Each switch builds a new child, and replace drops the old one, so switching back reloads
        // the list from scratch.
        val fragmentTransaction = childFragmentManager.beginTransaction()
        var fragment: Fragment
        when (currentTab) {
            0 -> {
                mTvShippingSpace.setBackgroundResource(R.drawable.bg_order_left_tab_selected)
                mTvShippingSpace.setTextColor(ContextCompat.getColor(appContext, R.color.white))
                mTvShippingSpace.paint.isFakeBoldText = true
                mTvContainerTruck.setBackgroundResource(R.drawable.bg_order_right_tab_normal)
                mTvContainerTruck.setTextColor(ContextCompat.getColor(appContext, R.color.color_999999))
                mTvContainerTruck.paint.isFakeBoldText = false
                // 物流空间
                fragment = ShippingSpaceMyOrderFragment.newInstance(mType!!)
                fragmentTransaction.replace(R.id.mLayoutContainer, fragment)
            }
            1 -> {
                mTvShippingSpace.setBackgroundResource(R.drawable.bg_order_left_tab_normal)
                mTvShippingSpace.setTextColor(ContextCompat.getColor(appContext, R.color.color_999999))
                mTvShippingSpace.paint.isFakeBoldText = false
                mTvContainerTruck.setBackgroundResource(R.drawable.bg_order_right_tab_selected)
                mTvContainerTruck.setTextColor(ContextCompat.getColor(appContext, R.color.white))
                mTvContainerTruck.paint.isFakeBoldText = true
                // 集卡车
                fragment = ContainerTruckMyOrderFragment.newInstance(mType!!)
                fragmentTransaction.replace(R.id.mLayoutContainer, fragment)
            }
            else -> {
            }
        }
        // commit is applied asynchronously and throws IllegalStateException if called after the
        // host's state has been saved.
        fragmentTransaction.commit()
    }


    override fun initListener() {
        mTvShippingSpace.setOnClickListener {
            selectTab(0)
        }
        mTvContainerTruck.setOnClickListener {
            selectTab(1)
        }
    }


    // Runs the first selection so a list is shown on entry.
    override fun initData() {
        selectTab(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
