/*
 * Binds one row per container subtotal entry, showing the container name, a price and an optional
 * over-weight switch. The row's price comes from the entry's largePrice when the switch is on and
 * from price otherwise. Tapping the weight row flips the switch, saves the choice in the entry's
 * isOpen so rebinds restore it, rewrites the price and asks the hosting activity to recompute its
 * totals from all entries.
 */
package com.norretix.seato.ui.adapter.containertruck

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.sevenheaven.iosswitch.ShSwitchView
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerSubTotalEntity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckPreferentialDetailActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import java.math.BigDecimal

class ContainerTruckSubTotalAdapter(ctx: Context, private val isOpenWeight: Boolean, data: MutableList<YardContainerSubTotalEntity>?) : BaseAdapter<YardContainerSubTotalEntity>(ctx, data) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_container_truck_subtotal, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position)

        if(item != null) {
            itemView.findViewById<TextView>(R.id.mTvType).text = item.container.name
            // A disabled layout does not fire its click listener, so rows can only be toggled when
            // isOpenWeight is true.
            itemView.findViewById<LinearLayout>(R.id.mLayoutWeight).isEnabled = isOpenWeight
            // The switch is disabled so that its state changes only through
            // WeightSwitchClickListener on the surrounding layout.
            itemView.findViewById<ShSwitchView>(R.id.mVWeight).isEnabled = false

            // Weight 0 hides the toggle row with INVISIBLE, which keeps its space, but the switch
            // is still set from isOpen because the price below is read from it.
            if(item.container.weight == 0) {
                itemView.findViewById<LinearLayout>(R.id.mLayoutWeight).visibility = View.INVISIBLE
                itemView.findViewById<ShSwitchView>(R.id.mVWeight).setOn(item.isOpen)
            } else {
                itemView.findViewById<LinearLayout>(R.id.mLayoutWeight).visibility = View.VISIBLE
                itemView.findViewById<ShSwitchView>(R.id.mVWeight).setOn(item.isOpen)
                itemView.findViewById<TextView>(R.id.mTvWeight).text = "(超过${item.container.weight}吨)"
            }

            // Must run after setOn, since the switch state picks the price. For example, 7.5 is
            // shown as "7.50".
            itemView.findViewById<TextView>(R.id.mTvPrice).text = BigDecimal(if (itemView.findViewById<ShSwitchView>(R.id.mVWeight).isOn())
                item.container.largePrice.toDouble() else
                item.container.price.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()

            // Each bind sets a fresh listener, so a recycled view always acts on the entry it
            // currently shows.
            itemView.findViewById<LinearLayout>(R.id.mLayoutWeight).setOnClickListener(WeightSwitchClickListener(item, itemView, this, position))
        }
    }

    class WeightSwitchClickListener(private val item: YardContainerSubTotalEntity, private val itemView: View, private val adapter: ContainerTruckSubTotalAdapter, private val position: Int) : View.OnClickListener {

        override fun onClick(v: View?) {
            // The new state is the switch's current state inverted, not a value read from the
            // entry.
            val isOpen = !itemView.findViewById<ShSwitchView>(R.id.mVWeight).isOn()
            itemView.findViewById<ShSwitchView>(R.id.mVWeight).setOn(isOpen, true)
            item.isOpen = isOpen
            itemView.findViewById<TextView>(R.id.mTvPrice).text = BigDecimal(if (isOpen)
                item.container.largePrice.toDouble() else
                item.container.price.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()

            // mContext must be one of these two activities, or the cast throws ClassCastException.
            // items!! throws if the adapter has no list.
            if(adapter.mContext is ContainerTruckActivity) {
                // This branch passes a new list built from items, while the other branch passes
                // items itself.
                adapter.mContext.updateTotalMoney(adapter.items!!.toMutableList())
            } else {
                (adapter.mContext as ContainerTruckPreferentialDetailActivity).updatePrice(adapter.items!!)
            }
        }
    }

}
