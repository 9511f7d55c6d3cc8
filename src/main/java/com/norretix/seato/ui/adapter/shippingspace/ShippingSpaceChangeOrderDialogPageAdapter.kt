/*
 * Pages a dialog's list of container types at half width, and lets the user change how many of
 * each are selected using plus and minus buttons. Selections is a map from container id to a list
 * holding the entity once per unit, and the caller owns it. Each change edits that map in place
 * and then calls dialog.refreshPrices with the whole map. The sizes found in the map at
 * construction cap how far plus can raise each count. When the list is non-empty, one hidden page
 * is added after the last entity.
 */
package com.norretix.seato.ui.adapter.shippingspace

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
import com.norretix.seato.mvp.model.entity.shippingspace.DetailShippingContainerEntity
import com.norretix.seato.ui.dialog.ShippingSpaceChangeOrderDialog
import java.math.BigDecimal

class ShippingSpaceChangeOrderDialogPageAdapter(private val context: Context, private val dialog: ShippingSpaceChangeOrderDialog, private val viewPager: ViewPager, private val entities: MutableList<DetailShippingContainerEntity>?, private val selections: MutableMap<String, MutableList<DetailShippingContainerEntity>>) : PagerAdapter() {

    // Initially selected count per container id, the upper limit for adding
    private val selectedCounts: MutableMap<String, Int> = mutableMapOf()

    /**
     * The snapshot is taken only once. Later edits to selections do not change these limits.
     */
    init {
        selections.forEach {
            selectedCounts.put(it.key, it.value.size)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        // One page is added beyond the entities, so 3 entities give 4 pages. A null or empty list
        // gives 0 pages and no trailing page.
        return if(entities != null && entities.size > 0) entities.size + 1 else 0
    }

    /**
     * Each page takes half the pager's width, so two pages show side by side.
     */
    override fun getPageWidth(position: Int): Float {
        return 0.5f
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view is inflated without a parent. Its layout params are supplied when it is added
        // to the container below.
        val view = LayoutInflater.from(context).inflate(R.layout.pageitem_shipping_space_online, null)
        // The trailing extra page gets no data and no listeners, so it never indexes past the end
        // of entities.
        if(position != count - 1) {
            entities!![position]?.let { entity ->
                if(viewPager.currentItem == position) {
                    view.findViewById<LinearLayout>(R.id.mLayoutContainer).setBackgroundResource(R.drawable.bg_round_white_all_radius_orange_line)
                } else {
                    view.findViewById<LinearLayout>(R.id.mLayoutContainer).setBackgroundResource(R.drawable.bg_round_white_all_radius_gray_line)
                }
                view.findViewById<ImageView>(R.id.mIvBox).setImageResource(if (entity.name.contains("HQ")) R.drawable.ic_red_box else R.drawable.ic_orange_box)
                Glide.with(context).load(entity.image).into(view.findViewById<ImageView>(R.id.mIvLogo))
                view.findViewById<TextView>(R.id.mTvStyle).text = entity.name
                // A priceType of 1 shows "¥", and any other value shows "$".
                view.findViewById<TextView>(R.id.mTvMoneyType).text = if (entity.priceType == 1) "¥" else "$"
                // Shown with two decimals, so a price of 1234.5 appears as "1234.50".
                view.findViewById<TextView>(R.id.mTvMoney).text = BigDecimal(entity.price.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                view.findViewById<TextView>(R.id.mTvCount).text = if (selections.containsKey(entity.id)) "×${selections[entity.id]?.size}" else "×0"
                view.findViewById<LinearLayout>(R.id.mLayoutMinus).setOnClickListener(MinusClickListener(entity, view, this, position))
                view.findViewById<LinearLayout>(R.id.mLayoutPlus).setOnClickListener(PlusClickListener(entity, view, this, position))
            }
        }
        // The trailing page is still added to the container, but it is hidden.
        view.visibility = if(position == count - 1) View.GONE else View.VISIBLE
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return view
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * Returns the live map rather than a copy.
     */
    fun getCounts(): MutableMap<String, Int> {
        return selectedCounts
    }

    class PlusClickListener(private val entity: DetailShippingContainerEntity, private val itemView: View, private val adapter: ShippingSpaceChangeOrderDialogPageAdapter, private val position: Int) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Plus stops once an id's count reaches its size at construction. For example, an id
            // that started with 2 ignores a third tap.
            if(adapter.selections.containsKey(entity.id) && adapter.selections[entity.id]!!.size >= adapter.getCounts()[entity.id]!!) {
                return
            }

            if(!adapter.selections.containsKey(entity.id)) {
                adapter.selections[entity.id] = mutableListOf()
            }
            // The same entity reference is added again for each unit.
            adapter.selections[entity.id]!!.add(entity)
            itemView.findViewById<TextView>(R.id.mTvCount).text = "×${adapter.selections[entity.id]!!.size}"
            adapter.dialog.refreshPrices(adapter.selections)
        }
    }

    class MinusClickListener(private val entity: DetailShippingContainerEntity, private val itemView: View, private val adapter: ShippingSpaceChangeOrderDialogPageAdapter, private val position: Int) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Minus is refused when the total across all ids is 1 or less. For example, {A:1, B:0}
            // sums to 1, so the last selected unit can never be removed.
            if(adapter.selections.values.sumBy { it.size } <= 1) {
                return
            }

            if(adapter.selections.containsKey(entity.id)) {
                adapter.selections[entity.id]?.let {
                    if(it.isNotEmpty()) {
                        // The oldest entry is removed. An empty list stays empty but still
                        // triggers a price refresh.
                        it.removeAt(0)
                    }
                    itemView.findViewById<TextView>(R.id.mTvCount).text = "×${it.size}"
                }
                adapter.dialog.refreshPrices(adapter.selections)
            } else {
                itemView.findViewById<TextView>(R.id.mTvCount).text = "×0"
            }
        }
    }

}
