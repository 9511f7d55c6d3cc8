/*
 * Shows category names as a single-choice list in which the row at selectedPosition is
 * highlighted. Binding styles that row with white text on the selected background and every other
 * row with grey text on the normal background. A tap moves the highlight there.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.CategoryEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_feed_back.view.*

class FeedBackAdapter(context: Context, list: List<CategoryEntity>) : BaseAdapter<CategoryEntity>(context, list) {
    // This is a row index, not an id. It defaults to 0, so the first category starts highlighted
    // in a non-empty list.
    var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_feed_back, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val entity = getItem(position)
        entity?.let {
            itemView.mTvName.text = it.name

            if (position == selectedPosition) {
                itemView.mTvName.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                itemView.mTvName.setBackgroundResource(R.drawable.bg_feedback_selected)
            } else {
                itemView.mTvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999))
                itemView.mTvName.setBackgroundResource(R.drawable.bg_feedback_normal)
            }

            itemView.mTvName.setOnClickListener {
                selectedPosition = position
                // The whole list is rebound because the previously highlighted row must also be
                // restyled, and its index has already been overwritten.
                notifyDataSetChanged()
            }
        }
    }
}
