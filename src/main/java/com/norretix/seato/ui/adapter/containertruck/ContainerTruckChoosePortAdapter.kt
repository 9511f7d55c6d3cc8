/*
 * Lists ports by name; tapping a row opens ContainerTruckChoosePortAreaActivity for that port. The
 * adapter's context also serves as the launching activity, so it must be an AppCompatActivity.
 */
package com.norretix.seato.ui.adapter.containertruck

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import android.widget.TextView

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.PortEntity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckChoosePortAreaActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter

class ContainerTruckChoosePortAdapter(context: Context, items: List<PortEntity>?) : BaseAdapter<PortEntity>(context, items) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on onCreateViewHolder below always returning ItemViewHolder.
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val item = getItem(position)
        // getItem gives null for a null list or an out-of-range position, and such rows are left
        // unbound.
        if (item != null) {
            val mTvName = itemView.findViewById(R.id.mTvName) as TextView
            mTvName.text = item.name

            // A fresh listener is set on every bind, so a recycled view always points at its
            // current item.
            itemView.setOnClickListener(PortClickListener(item, itemView, this, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing the parent with attach set to false gives the row the parent's layout params and
        // leaves attaching to RecyclerView.
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_container_truck_choose_port, parent, false)
        return ItemViewHolder(itemView)
    }

    internal class PortClickListener(private val entity: PortEntity,
                                     private val itemView: View,
                                     private val adapter: ContainerTruckChoosePortAdapter,
                                     private val position: Int) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Throws ClassCastException if the adapter was built with a context that is not an
            // AppCompatActivity.
            ContainerTruckChoosePortAreaActivity.start(adapter.mContext as AppCompatActivity, entity, 0)
        }
    }
}
