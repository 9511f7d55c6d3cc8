/*
 * Shows container types as a pager of half-width cards on which the user picks how many of each to
 * take. instantiateItem builds each card from one entity and gives it a minus listener and a plus
 * listener. Both listeners edit the shared entityMap, redraw that card's count and then pass the
 * whole map to the context. Cards read their count back from entityMap when they are built, so
 * choices survive pages being destroyed and rebuilt.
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
import com.norretix.seato.ui.activity.AddOfferActivity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceOnlineActivity

import java.math.BigDecimal

class ShippingSpaceOnlinePageAdapter(
        private val context: Context,
        private val viewPager: ViewPager,
        private val entities: List<DetailShippingContainerEntity>?
) : PagerAdapter() {

    /**
     * Holds the selection per entity id. The list keeps one reference per chosen unit, so its size
     * is the count shown as "×n". Ids whose list empties are removed, and the LinkedHashMap keeps
     * ids in the order of their first plus tap.
     */
    private val entityMap: MutableMap<String, MutableList<DetailShippingContainerEntity>> = LinkedHashMap()

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    // One extra page follows the entries; instantiateItem hides it.
    override fun getCount(): Int {
        entities?.let {
            // A list of 3 entries gives 4 pages. An empty or null list gives no pages at all, and
            // so no blank trailing page either.
            return if (it.size > 0) it.size + 1 else 0
        }
        return 0
    }

    /**
     * Each page takes half the ViewPager's width, so two cards are visible side by side.
     */
    override fun getPageWidth(position: Int) = 0.5f

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.pageitem_shipping_space_online, null)
        if (position != count - 1) {
            entities!![position]?.let { entity ->
                if (viewPager.currentItem == position)
                    view.findViewById<LinearLayout>(R.id.mLayoutContainer).setBackgroundResource(R.drawable.bg_round_white_all_radius_orange_line)
                else
                    view.findViewById<LinearLayout>(R.id.mLayoutContainer).setBackgroundResource(R.drawable.bg_round_white_all_radius_gray_line)
                val ivBox = view.findViewById<ImageView>(R.id.mIvBox)
                ivBox.setImageResource(if (entity.name.contains("HQ")) R.drawable.ic_red_box else R.drawable.ic_orange_box)
                val ivLogo = view.findViewById<ImageView>(R.id.mIvLogo)
                Glide.with(context).load(entity.image).into(ivLogo)
                val tvStyle = view.findViewById<TextView>(R.id.mTvStyle)
                tvStyle.text = entity.name
                val tvMoneyType = view.findViewById<TextView>(R.id.mTvMoneyType)
                tvMoneyType.text = if (entity.priceType == 1) "¥" else "$"
                val tvMoney = view.findViewById<TextView>(R.id.mTvMoney)
                // Rounds half up to two decimals starting from the double value, so 12.5 becomes
                // "12.50". Because BigDecimal(Double) keeps the exact binary value, a price such
                // as 1.005 can round down to "1.00".
                tvMoney.text = BigDecimal(entity.price.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                val tvUnit = view.findViewById<TextView>(R.id.mTvUnit)
                tvUnit.text = ""
                val tvCount = view.findViewById<TextView>(R.id.mTvCount)
                tvCount.text = if (entityMap.containsKey(entity.id)) {
                    "×${entityMap[entity.id]?.size}"
                } else {
                    "×0"
                }
                view.findViewById<LinearLayout>(R.id.mLayoutMinus).setOnClickListener(MinusClickListener(entity, view, this, position))
                view.findViewById<LinearLayout>(R.id.mLayoutPlus).setOnClickListener(PlusClickListener(entity, view, this, position))
            }
        }
        view.visibility = if (position == count - 1) View.GONE else View.VISIBLE
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return view
    }

    private class MinusClickListener(val entity: DetailShippingContainerEntity,
                             val view: View,
                             val adapter: ShippingSpaceOnlinePageAdapter,
                             val position: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Tapping minus on an entity that was never added only resets the label to "×0" and
            // does not notify the context.
            if (adapter.entityMap.containsKey(entity.id)) {
                val list = adapter.entityMap[entity.id]
                list?.let {
                    if (it.isNotEmpty())
                        it.removeAt(0)
                    val tvCount = view.findViewById<TextView>(R.id.mTvCount)
                    tvCount.text = "×${it.size}"
                    // Dropping the key at zero keeps entityMap free of empty lists, so containsKey
                    // means at least one unit is chosen.
                    if (it.isEmpty()) {
                        adapter.entityMap.remove(entity.id)
                    }

                }
                val context = adapter.context
                // The adapter's own map object is passed on. Only these two activity types are
                // told about changes, and any other context gets no update.
                if (context is ShippingSpaceOnlineActivity) {
                    context.setContainers(adapter.entityMap)
                }
                if (context is AddOfferActivity) {
                    context.updateContainers(adapter.entityMap)
                }
            } else {
                val tvCount = view.findViewById<TextView>(R.id.mTvCount)
                tvCount.text = "×0"
            }
        }
    }

    private class PlusClickListener(val entity: DetailShippingContainerEntity, val view: View, val adapter: ShippingSpaceOnlinePageAdapter, val position: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The first plus on an id creates its list. Three taps then leave a list of three
            // entries and the label "×3".
            if (!adapter.entityMap.containsKey(entity.id)) {
                adapter.entityMap[entity.id] = ArrayList()
            }
            val list = adapter.entityMap[entity.id]!!
            list.add(entity)
            val tvCount = view.findViewById<TextView>(R.id.mTvCount)
            tvCount.text = "×${list.size}"
            val context = adapter.context
            if (context is ShippingSpaceOnlineActivity) {
                context.setContainers(adapter.entityMap)
            }
            if (context is AddOfferActivity) {
                context.updateContainers(adapter.entityMap)
            }
        }
    }
}
