/*
 * Shows ports as tappable titles and keeps the chosen ones in selectedPorts, keyed by port id.
 * Binding colours a title blue when its id is in the map and dark grey otherwise. A tap toggles
 * membership, rebinds only that row, and then calls ChoosePortActivity.updateSelectedPortViews,
 * which works from the same map.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.PortEntity
import com.norretix.seato.ui.activity.ChoosePortActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_choose_port.view.*

class ChoosePortAdapter(context: Context, list: List<PortEntity>) : BaseAdapter<PortEntity>(context, list) {
    // Keys are port ids, so a port is held at most once. The map keeps insertion order, so
    // choosing ports "a" and then "b" lists them in that order.
    val selectedPorts = mutableMapOf<String, PortEntity>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_choose_port, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val entity = getItem(position)
        entity?.let {
            itemView.mTvTitle.text = it.name

            // Both branches set a colour because a recycled view keeps whatever colour it was last
            // given.
            if (selectedPorts.containsKey(it.id)) {
                itemView.mTvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.blue))
            } else if (!selectedPorts.containsKey(it.id)) {
                itemView.mTvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333))
            }

            // Toggle the port's selection and let the activity refresh its summary
            itemView.mTvTitle.setOnClickListener {
                if (selectedPorts.containsKey(entity.id)) {
                    selectedPorts.remove(entity.id)
                } else {
                    selectedPorts[entity.id] = entity
                }
                // Only the tapped row is redrawn. The cast on the next line requires the adapter's
                // context to be a ChoosePortActivity.
                notifyItemChanged(position)
                (mContext as ChoosePortActivity).updateSelectedPortViews()
            }
        }
    }
}
