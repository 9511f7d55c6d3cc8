/*
 * Lists port areas by name; tapping a row opens ContainerTruckChooseYardActivity for that area. It
 * follows the same bind and click pattern as the port list, and it likewise needs an
 * AppCompatActivity as its context.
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
import com.norretix.seato.mvp.model.entity.containertruck.PortAreaEntity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckChooseYardActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter

class ContainerTruckChoosePortAreaAdapter(context: Context, items: List<PortAreaEntity>?) : BaseAdapter<PortAreaEntity>(context, items) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders always come from onCreateViewHolder here, which returns ItemViewHolder, so this
        // cast holds.
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val item = getItem(position)
        // Rows whose item is null, from a null list or a bad position, keep whatever content they
        // last showed.
        if (item != null) {
            val mTvName = itemView.findViewById(R.id.mTvName) as TextView
            mTvName.text = item.name

            // The listener captures this item, so the click acts on the entity bound most
            // recently.
            itemView.setOnClickListener(PortAreaClickListener(item, itemView, this, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_container_truck_choose_port_area, parent, false)
        return ItemViewHolder(itemView)
    }

    internal class PortAreaClickListener(private val entity: PortAreaEntity,
                                         private val itemView: View,
                                         private val adapter: ContainerTruckChoosePortAreaAdapter,
                                         private val position: Int) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Starting the next screen needs an activity, so mContext is cast to one; any other
            // context type fails here.
            ContainerTruckChooseYardActivity.start(adapter.mContext as AppCompatActivity, entity, 0)
        }
    }
}
