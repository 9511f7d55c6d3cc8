/*
 * Lists sailings with their start port, end port and sail date. Tapping a row ends the hosting
 * activity with that sailing as its result. The context passed to the constructor must therefore
 * be the Activity that was started for a result, because the click handler sets that activity's
 * result and finishes it.
 */
package com.norretix.seato.ui.adapter.containertruck

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import android.widget.TextView

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.containertruck.ShippingSpaceEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter

import java.io.Serializable

class ContainerTruckChooseShippingSpaceAdapter(context: Context, items: List<ShippingSpaceEntity>?) : BaseAdapter<ShippingSpaceEntity>(context, items) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val item = getItem(position)
        // Null items, from a null list or a bad position, are skipped and their row is left
        // unbound.
        if (item != null) {
            val mTvStart = itemView.findViewById(R.id.mTvStart) as TextView
            mTvStart.text = item.startPortName

            val mTvEnd = itemView.findViewById(R.id.mTvEnd) as TextView
            mTvEnd.text = item.endPortName

            val mTvDate = itemView.findViewById(R.id.mTvDate) as TextView
            // Date and weekday are joined by one space, so "2x" and "Mon" show as "2x Mon"; a null
            // part prints as the text null.
            mTvDate.text = "${item.sailDate} ${item.sailWeek}"

            // Rebinding replaces the listener, so a recycled row returns the sailing it currently
            // shows.
            itemView.setOnClickListener(ShippingSpaceClickListener(item, itemView, this, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_container_truck_choose_shipping_space, parent, false)
        return ItemViewHolder(itemView)
    }

    internal class ShippingSpaceClickListener(private val entity: ShippingSpaceEntity,
                                              private val itemView: View,
                                              private val adapter: ContainerTruckChooseShippingSpaceAdapter,
                                              private val position: Int) : View.OnClickListener {

        override fun onClick(v: View?) {
            (adapter.mContext as Activity).setResult(Activity.RESULT_OK, Intent().putExtra("shippingspace", entity as Serializable))
            // Finishing after setResult delivers RESULT_OK and the intent to the activity that
            // started this one.
            adapter.mContext.finish()
        }
    }
}
