/*
 * Lists yards by name and returns the tapped yard to the screen that started the hosting activity.
 * Each click sets a RESULT_OK intent on the context activity and then closes it, so this adapter
 * must be built with an Activity context.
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
import com.norretix.seato.mvp.model.entity.containertruck.YardEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter

import java.io.Serializable

class ContainerTruckChooseYardAdapter(context: Context, items: List<YardEntity>?) : BaseAdapter<YardEntity>(context, items) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val item = getItem(position)
        // getItem returns null for a null list or an out-of-range position; such rows get no text
        // and no listener.
        if (item != null) {
            val mTvName = itemView.findViewById(R.id.mTvName) as TextView
            mTvName.text = item.name

            // Setting the listener on each bind keeps a recycled view tied to its current yard.
            itemView.setOnClickListener(YardClickListener(item, itemView, this, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_container_truck_choose_yard, parent, false)
        return ItemViewHolder(itemView)
    }

    internal class YardClickListener(private val entity: YardEntity,
                                     private val itemView: View,
                                     private val adapter: ContainerTruckChooseYardAdapter,
                                     private val position: Int) : View.OnClickListener {

        override fun onClick(v: View?) {
            (adapter.mContext as Activity).setResult(Activity.RESULT_OK, Intent().putExtra("yard", entity as Serializable))
            // finish must come after setResult, because a result set after finishing is not
            // delivered.
            adapter.mContext.finish()
        }
    }
}
