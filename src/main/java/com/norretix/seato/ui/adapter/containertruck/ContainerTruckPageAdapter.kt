/*
 * Shows yard container types as half-width ViewPager pages, each with a count and plus/minus
 * buttons that build a selection. Taps edit two shared collections: a map from categoryId to the
 * picked entries, which drives the count on screen, and a flat list of sub-total entries with one
 * per picked unit. After each change the flat list is handed to the host activity. The setters
 * keep the caller's own references, so the caller sees every change made here.
 */
package com.norretix.seato.ui.adapter.containertruck

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerSubTotalEntity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckPreferentialDetailActivity

import java.math.BigDecimal

@SuppressLint("WrongConstant")
class ContainerTruckPageAdapter(private val context: Context, private val viewPager: ViewPager, private val entities: List<YardContainerEntity>?) : PagerAdapter() {

    /**
     * Keyed by categoryId, with one entry per unit picked, so a list's size is the count shown on
     * its page. A key is removed once its list empties.
     */
    private var selectedMap: MutableMap<String, MutableList<YardContainerEntity>> = mutableMapOf()
    private var selectedSubTotals: MutableList<YardContainerSubTotalEntity> = mutableListOf()

    /**
     * Stores the caller's list itself rather than a copy, so later taps change it in place.
     */
    fun setSelectedSubTotals(select: MutableList<YardContainerSubTotalEntity>) {
        selectedSubTotals = select
    }

    fun setSelectedMap(selected: MutableMap<String, MutableList<YardContainerEntity>>) {
        selectedMap = selected
    }

    /**
     * instantiateItem returns the page view itself, so the object can be cast and removed
     * directly; isViewFromObject relies on the same identity.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    // one extra page at the end, kept hidden
    override fun getCount(): Int {
        // Three entities give a count of 4; a null or empty list gives 0, so no hidden page is
        // added either.
        return if (entities != null && entities.size > 0) entities.size + 1 else 0
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getPageWidth(position: Int): Float {

        // Each page takes half the pager's width, so two containers show side by side.
        return 0.5f

    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, so the layout's root params are dropped; addView below supplies
        // MATCH_PARENT params.
        val itemView = inflater.inflate(R.layout.pageitem_container_truck, null).apply {

            if (position != count - 1) {
                // count is above zero only when entities is non-null, so the non-null assertion
                // holds for every non-trailing position.
                val entity = entities!![position]
                entity?.let { yardContainer ->

                    if (viewPager.currentItem == position) {

                        // The border is chosen once, from the pager's current item when the page
                        // is built, and is not updated on later swipes.
                        findViewById<LinearLayout>(R.id.mLayoutContainer).setBackgroundResource(R.drawable.bg_round_white_all_radius_orange_line)
                    } else {

                        findViewById<LinearLayout>(R.id.mLayoutContainer).setBackgroundResource(R.drawable.bg_round_white_all_radius_gray_line)
                    }

                    findViewById<ImageView>(R.id.mIvBox).setImageResource(if (yardContainer.name.contains("HQ")) R.drawable.ic_red_box else R.drawable.ic_orange_box)

                    Glide.with(this@ContainerTruckPageAdapter.context)
                            .load(yardContainer.image)
                            .into(findViewById<ImageView>(R.id.mIvLogo))

                    findViewById<TextView>(R.id.mTvStyle).text = yardContainer.name

                    findViewById<TextView>(R.id.mTvMoneyType).text = "¥"

                    // Converts through Double and rounds half-up to two places, so a price of 5
                    // shows as 5.00 and 12.5 as 12.50.
                    findViewById<TextView>(R.id.mTvMoney).text = BigDecimal(yardContainer.price.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()

                    findViewById<TextView>(R.id.mTvUnit).text = ""

                    // Reads from the shared map, so a rebuilt page still shows earlier picks; a
                    // missing key shows ×0.
                    findViewById<TextView>(R.id.mTvCount).text = "×".plus(if (selectedMap.containsKey(yardContainer.categoryId)) selectedMap[yardContainer.categoryId]?.size else 0)

                    findViewById<LinearLayout>(R.id.mLayoutMinus).setOnClickListener { view: View ->

                        if (selectedMap.containsKey(yardContainer.categoryId)) {

                            selectedMap[yardContainer.categoryId]?.let { selected ->

                                if (selected.isNotEmpty()) {
                                    // The emptiness check keeps the count from going below zero.
                                    selected.removeAt(0)
                                }

                                findViewById<TextView>(R.id.mTvCount).text = "×".plus(selected.size)

                                if (selected.isEmpty()) {
                                    selectedMap.remove(yardContainer.categoryId)
                                }
                            }

                            // Drops the most recently added sub-total of this category, matching
                            // the unit taken from the map.
                            selectedSubTotals.findLast { it.container.categoryId == yardContainer.categoryId }?.let { subTotal ->

                                selectedSubTotals.remove(subTotal)
                            }

                            // Any context other than these two activities fails the cast in the
                            // else branch.
                            if (this@ContainerTruckPageAdapter.context is ContainerTruckActivity) {
                                this@ContainerTruckPageAdapter.context.setSelectedSubTotals(selectedSubTotals)
                            } else {
                                (this@ContainerTruckPageAdapter.context as ContainerTruckPreferentialDetailActivity).setSelectedSubTotals(selectedSubTotals)
                            }
                        } else findViewById<TextView>(R.id.mTvCount).text = "×0"
                    }

                    findViewById<LinearLayout>(R.id.mLayoutPlus).setOnClickListener { view: View ->
                        if (!selectedMap.containsKey(yardContainer.categoryId)) {

                            selectedMap[yardContainer.categoryId] = mutableListOf()
                        }

                        // A positive num caps the picks: with num 2 the third tap returns before
                        // adding anything, while num 0 or below sets no cap.
                        selectedMap[yardContainer.categoryId]?.let { selected ->

                            if (yardContainer.num > 0 && selected.size == yardContainer.num) return@setOnClickListener

                            selected.add(yardContainer)

                            findViewById<TextView>(R.id.mTvCount).text = "×".plus(selected.size)

                            // One sub-total per unit, built with false as its second argument, so
                            // this list grows in step with the map.
                            selectedSubTotals.add(YardContainerSubTotalEntity(yardContainer, false))

                            if (this@ContainerTruckPageAdapter.context is ContainerTruckActivity) {
                                this@ContainerTruckPageAdapter.context.setSelectedSubTotals(selectedSubTotals)
                            } else {
                                (this@ContainerTruckPageAdapter.context as ContainerTruckPreferentialDetailActivity).setSelectedSubTotals(selectedSubTotals)
                            }
                        }
                    }
                }
            }

            // Only the trailing extra page is hidden; the others are set visible explicitly.
            this@apply.visibility = if (position == count - 1) View.GONE else View.VISIBLE
        }
        container.addView(itemView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return itemView
    }
}
