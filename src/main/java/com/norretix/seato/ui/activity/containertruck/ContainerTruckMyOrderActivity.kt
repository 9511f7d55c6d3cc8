/*
 * Shows container-truck orders as four swipeable pages, each a ContainerTruckMyOrderFragment built
 * with a different argument ("", "1", "2", "3"), with a MagicIndicator tab strip above them.
 * initView attaches a TabAdapter over the fragment list and four titles to the ViewPager. It then
 * builds a CommonNavigator whose tab count and titles come from that same adapter, and binds the
 * strip to the pager so swipes and tab taps stay in step. When a new intent reaches the running
 * activity, every page is refreshed in place.
 */
package com.norretix.seato.ui.activity.containertruck

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.adapter.TabAdapter
import com.norretix.seato.ui.fragment.base.BaseFragment
import com.norretix.seato.ui.fragment.containertruck.ContainerTruckMyOrderFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class ContainerTruckMyOrderActivity : BaseActivity() {
    companion object Launcher {
        /**
         * Opens the screen from the given activity with no extras.
         */
        fun start(activity: AppCompatActivity) {
            val intent = Intent(activity, ContainerTruckMyOrderActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Entries line up by position with the four titles given to TabAdapter. onNewIntent casts
     * every entry to ContainerTruckMyOrderFragment, so any other BaseFragment here would throw
     * ClassCastException.
     */
    private var fragments = mutableListOf<BaseFragment>(
            ContainerTruckMyOrderFragment.newInstance("")
            , ContainerTruckMyOrderFragment.newInstance("1")
            , ContainerTruckMyOrderFragment.newInstance("2")
            , ContainerTruckMyOrderFragment.newInstance("3")
    )

    /**
     * Built on first access, which happens in initView when the pager is wired, so
     * supportFragmentManager is read only once the activity is running.
     */
    private val mAdapter by lazy {
        TabAdapter(
                supportFragmentManager
                , fragments
                , "全部"
                , "未支付"
                , "已支付"
                , "已完成"
        )
    }

    override fun getLayoutId(): Int {

        return R.layout.activity_container_truck_my_order
    }

    override fun initView() {
        // A limit equal to the page count (4) keeps all three neighbours of any page alive, so no
        // fragment is torn down while swiping.
        findViewById<ViewPager>(R.id.mVpDisplay).offscreenPageLimit = fragments.size
        findViewById<ViewPager>(R.id.mVpDisplay).adapter = mAdapter

        val commonNavigator = CommonNavigator(context)
        // Adjust mode spreads the tab titles across the strip's width instead of letting them
        // scroll.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Taken from the adapter so the number of tabs always matches the number of pages.
                return mAdapter.count
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator(context)
                // A zero-height line hides the underline, leaving colour, bold and scale as the
                // only signs of the selected tab.
                indicator.lineHeight = 0f
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {

                val mPageTextView = object : net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView(this@ContainerTruckMyOrderActivity.context) {
                    // Scale of a title that is fully off; the selected title grows to 1.0.
                    var mMinScale = 0.9f

                    // Bold is turned on here and turned off again in the matching onDeselected
                    // override.
                    override fun onSelected(index: Int, totalCount: Int) {
                        super.onSelected(index, totalCount)
                        paint.isFakeBoldText = true
                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        super.onEnter(index, totalCount, enterPercent, leftToRight)
                        // Scale grows with enterPercent, e.g. 0 gives 0.9, 0.5 gives 0.95 and 1
                        // gives 1.0.
                        scaleX = mMinScale + (1.0f - mMinScale) * enterPercent
                        scaleY = mMinScale + (1.0f - mMinScale) * enterPercent
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        super.onDeselected(index, totalCount)
                        paint.isFakeBoldText = false
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        super.onLeave(index, totalCount, leavePercent, leftToRight)
                        // The reverse of onEnter: leavePercent 0 gives 1.0, 0.5 gives 0.95 and 1
                        // gives 0.9.
                        scaleX = 1.0f + (mMinScale - 1.0f) * leavePercent
                        scaleY = 1.0f + (mMinScale - 1.0f) * leavePercent
                    }
                }

                mPageTextView.normalColor = ContextCompat.getColor(this@ContainerTruckMyOrderActivity.context, R.color.color_999999)
                mPageTextView.selectedColor = ContextCompat.getColor(this@ContainerTruckMyOrderActivity.context, R.color.blue)
                // Uses the adapter's title for this same index, so the tab label names the page it
                // selects.
                mPageTextView.text = mAdapter.getPageTitle(index)
                mPageTextView.textSize = 16f

                mPageTextView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Only moves the pager; the highlight follows through the ViewPagerHelper
                        // binding below.
                        findViewById<ViewPager>(R.id.mVpDisplay).currentItem = index
                    }
                })

                return mPageTextView
            }
        }

        findViewById<MagicIndicator>(R.id.mMagicIndicator).navigator = commonNavigator

        // Forwards the pager's scroll and selection events to the strip; without this the tabs
        // would not react to swipes.
        ViewPagerHelper.bind(
                findViewById<MagicIndicator>(R.id.mMagicIndicator)
                , findViewById<ViewPager>(R.id.mVpDisplay))
    }

    /**
     * Closes the screen; v is not read.
     */
    fun onBackClick(v: View) {
        finish()
    }

    /**
     * Android calls this when an intent reaches an instance that is already running. The pages are
     * kept and each reloads its data through refresh, not by being recreated.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        fragments.forEach {
            (it as ContainerTruckMyOrderFragment).refresh()
        }
    }
}
