/*
 * Shows a history-order screen with four paged lists of HistoryOrderFragment, each created with a
 * different argument and paired by position with one of four tab titles in TabAdapter. initView
 * wires the ViewPager to the adapter and builds a MagicIndicator CommonNavigator whose title views
 * scale, recolor and bold themselves as pages are swiped. ViewPagerHelper forwards the pager's
 * scroll and selection events to the indicator, so the titles and the pager stay in step. Only
 * after that binding is the pager moved to the tab index passed in by launch.
 */
package com.norretix.seato.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.TabAdapter
import com.norretix.seato.ui.fragment.HistoryOrderFragment
import com.norretix.seato.ui.fragment.base.BaseFragment
import kotlinx.android.synthetic.main.activity_history_order.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class HistoryOrderActivity : BaseActivity() {

    companion object {
        /**
         * The index picks the initial tab; it is read back as mIndex with 0 as the default and is
         * meant to fall in 0..3 to match the four fragments.
         */
        fun launch(activity: AppCompatActivity, index: Int) {
            val intent = Intent(activity, HistoryOrderActivity::class.java).putExtra("index", index)
            activity.startActivity(intent)
        }
    }

    private val mIndex: Int by lazy { intent.getIntExtra("index", 0) }

    /**
     * The order of the fragments must match the order of the four titles given to TabAdapter,
     * because both are matched by position.
     */
    private var fragments: MutableList<BaseFragment> = mutableListOf(
            HistoryOrderFragment.newInstance(""),
            HistoryOrderFragment.newInstance("1"),
            HistoryOrderFragment.newInstance("2"),
            HistoryOrderFragment.newInstance("3")
    )

    private val mAdapter: TabAdapter by lazy {
        TabAdapter(supportFragmentManager, fragments, "全部", "未支付", "已支付", "已完成")
    }

    override fun getLayoutId(): Int = R.layout.activity_history_order

    override fun initView() {
        // A limit equal to the page count keeps all four fragments alive, so switching tabs does
        // not recreate them.
        mVpDisplay.offscreenPageLimit = fragments.size
        mVpDisplay.adapter = mAdapter
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isAdjustMode = true

        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mAdapter.count
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // A zero-height line hides the indicator bar; the selected tab is shown only by
                // color, scale and bold text.
                indicator.lineHeight = 0f
                return indicator
            }

            override fun getTitleView(context: Context, position: Int): IPagerTitleView {
                // Title that scales up while its page is entered and back down while it is left
                val titleView = object : SimplePagerTitleView(this@HistoryOrderActivity.context) {
                    var mMinScale: Float = 0.9f

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        super.onEnter(index, totalCount, enterPercent, leftToRight)
                        // Grows from mMinScale to full size. For example, with enterPercent 0.5
                        // the scale is 0.9 + 0.1 * 0.5 = 0.95.
                        scaleX = mMinScale + (1.0f - mMinScale) * enterPercent
                        scaleY = mMinScale + (1.0f - mMinScale) * enterPercent

                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        super.onLeave(index, totalCount, leavePercent, leftToRight)
                        // The same formula in reverse: leavePercent 0 gives 1.0, 0.5 gives 0.95
                        // and 1 gives 0.9.
                        scaleX = (mMinScale - 1.0f) * leavePercent + 1f
                        scaleY = (mMinScale - 1.0f) * leavePercent + 1f
                    }

                    override fun onSelected(index: Int, totalCount: Int) {
                        super.onSelected(index, totalCount)
                        paint.isFakeBoldText = true
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        super.onDeselected(index, totalCount)
                        paint.isFakeBoldText = false
                    }
                }
                titleView.apply {
                    normalColor = ContextCompat.getColor(this@HistoryOrderActivity.context, R.color.color_999999)
                    selectedColor = ContextCompat.getColor(this@HistoryOrderActivity.context, R.color.blue)
                    // Each title comes from the adapter at the same position, so the titles follow
                    // the adapter's ordering.
                    text = mAdapter.getPageTitle(position)
                    textSize = 16f
                    setOnClickListener {
                        // Tapping a title moves the pager, and the bound indicator then animates
                        // to that tab.
                        mVpDisplay.currentItem = position
                    } }
                return titleView
            }
        }
        mMagicIndicator.navigator = commonNavigator

        ViewPagerHelper.bind(mMagicIndicator, mVpDisplay)
        // This is set after the bind so the indicator starts in step with the initial page.
        mVpDisplay.currentItem = mIndex
    }

    fun onBackClick(v: View) {
        finish()
    }
}
