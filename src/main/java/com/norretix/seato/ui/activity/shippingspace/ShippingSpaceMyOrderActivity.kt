/*
 * Shows the user's shipping-space orders in four swipeable tabs, each a list fragment created with
 * a different filter argument. The fragments go into a TabAdapter that also holds the tab titles.
 * A MagicIndicator navigator built from that adapter draws the titles and scales and bolds them as
 * pages change. ViewPagerHelper ties the indicator to the pager, so swipes and title taps stay in
 * step. A new intent delivered to this activity makes every tab reload its list.
 */
package com.norretix.seato.ui.activity.shippingspace

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.norretix.seato.R
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.TabAdapter
import com.norretix.seato.ui.fragment.base.BaseFragment
import com.norretix.seato.ui.fragment.shippingspace.ShippingSpaceMyOrderFragment

import kotlinx.android.synthetic.main.activity_shipping_space_my_order.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class ShippingSpaceMyOrderActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, ShippingSpaceMyOrderActivity::class.java))
        }
    }

    /**
     * Order matters: position i pairs with the i-th title passed to the adapter, so the empty
     * argument sits under 全部 (all).
     */
    private var fragments = mutableListOf<BaseFragment>(
            ShippingSpaceMyOrderFragment.newInstance(""),
            ShippingSpaceMyOrderFragment.newInstance("1"),
            ShippingSpaceMyOrderFragment.newInstance("2"),
            ShippingSpaceMyOrderFragment.newInstance("3")
    )

    private val mAdapter: TabAdapter by lazy {
        TabAdapter(supportFragmentManager, fragments, "全部", "未支付", "已支付", "已完成")
    }

    override fun getLayoutId(): Int = R.layout.activity_shipping_space_my_order

    override fun initView() {
        // Keeping all four pages alive means a tab's list is not rebuilt when the user swipes away
        // and comes back.
        mVpDisplay.offscreenPageLimit = fragments.size
        mVpDisplay.adapter = mAdapter
        val navigator = CommonNavigator(context)
        navigator.isAdjustMode = true
        navigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int = mAdapter.count

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // A zero line height hides the underline, so the selected tab shows only through
                // the colour, bold text and scale of its title.
                indicator.lineHeight = 0f
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView { val titleView = object : net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView(context) {

                // This is the smallest scale a title shrinks to when its page is fully off-screen.
                var mMinScale = 0.9f

                override fun onSelected(index: Int, totalCount: Int) {
                    super.onSelected(index, totalCount)
                    paint.isFakeBoldText = true
                }

                override fun onDeselected(index: Int, totalCount: Int) {
                    super.onDeselected(index, totalCount)
                    paint.isFakeBoldText = false
                }

                override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                    super.onEnter(index, totalCount, enterPercent, leftToRight)   // 进入
                    // The title grows linearly from 0.9 to 1.0 as its page comes in; for example,
                    // an enterPercent of 0.5 gives 0.9 + 0.1 × 0.5 = 0.95.
                    scaleX = mMinScale + (1.0f - mMinScale) * enterPercent
                    scaleY = mMinScale + (1.0f - mMinScale) * enterPercent
                }

                override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                    super.onLeave(index, totalCount, leavePercent, leftToRight)   // 离开
                    // This mirrors onEnter and shrinks the title from 1.0 toward 0.9; for example,
                    // a leavePercent of 0.3 gives 1.0 − 0.1 × 0.3 = 0.97.
                    scaleX = 1.0f + (mMinScale - 1.0f) * leavePercent
                    scaleY = 1.0f + (mMinScale - 1.0f) * leavePercent
                }

            }; return titleView.apply {
                normalColor = ContextCompat.getColor(context, R.color.color_999999)
                selectedColor = ContextCompat.getColor(context, R.color.blue)
                textSize = 16f
                text = mAdapter.getPageTitle(index)
                setOnClickListener {
                    mVpDisplay.currentItem = index
                }
            } }

        }
        mMagicIndicator.navigator = navigator
        ViewPagerHelper.bind(mMagicIndicator, mVpDisplay)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The cast holds because every entry in the list is created as a
        // ShippingSpaceMyOrderFragment.
        fragments.forEach {
            (it as ShippingSpaceMyOrderFragment).refresh()
        }
    }

}
