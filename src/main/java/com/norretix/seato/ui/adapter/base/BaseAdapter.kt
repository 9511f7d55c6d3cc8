/*
 * Shared RecyclerView adapter base that serves items from a nullable list, with position-based
 * item ids and one plain view holder type.
 */
package com.norretix.seato.ui.adapter.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseAdapter<T>(protected val mContext: Context, protected var items: List<T>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // RecyclerView refuses this change once observers are registered, so it is set in init,
        // before any list can attach.
        setHasStableIds(true)
    }

    fun getItem(position: Int): T? {
        return items?.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
