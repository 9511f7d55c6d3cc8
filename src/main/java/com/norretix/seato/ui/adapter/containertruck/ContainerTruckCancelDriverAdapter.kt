/*
 * Shows categories as a single-choice list in which each row has a name, a selection icon and a
 * divider. The icon state is read from selected during bind. Each tap goes through
 * CancelDriverClickListener, which changes selected and then rebinds the whole list.
 */
package com.norretix.seato.ui.adapter.containertruck

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.CategoryEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter

class ContainerTruckCancelDriverAdapter(context: Context, items: List<CategoryEntity>?) : BaseAdapter<CategoryEntity>(context, items) {

    /**
     * The chosen entity, or null when none is chosen; bind reads it and the click listener writes
     * it.
     */
    var selected: CategoryEntity? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val item = getItem(position)
        if (item != null) {
            val mIvSelected = itemView.findViewById(R.id.mIvSelected) as ImageView
            // Compared by id, so a different instance with the same id still shows as selected.
            mIvSelected.isSelected = selected?.id == item.id

            val mTvName = itemView.findViewById(R.id.mTvName) as TextView
            mTvName.text = item.name

            val mVLine = itemView.findViewById(R.id.mVLine) as View
            // Hides the divider under the last row; with 3 items only position 2 gets GONE.
            mVLine.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE

            itemView.setOnClickListener(CancelDriverClickListener(item, itemView, this, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_container_truck_cancel_driver, parent, false)
        return ItemViewHolder(itemView)
    }
}
