/*
 * Shows address entries as list rows with name, a joined region path, street address and mobile,
 * plus a selection mark that appears only while selectMode is on. The picks live in
 * selectedEntities, keyed by entry id rather than by view, so each row's mark is rebuilt correctly
 * when views are recycled. A tap either replaces the whole selection with the tapped entry
 * (singleSelect) or, only in selectMode, toggles it. Callers read selectedEntities to learn what
 * the user chose.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.AddressEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_address_management.view.*

/**
 * 地址管理adapter
 */
class AddressMangementAdapter(context: Context, private val singleSelect: Boolean, list: List<AddressEntity>?) : BaseAdapter<AddressEntity>(context, list) {
    // Keyed by entry id, so an entry appears at most once; after any single-select tap it holds
    // exactly one entry.
    val selectedEntities = mutableMapOf<String, AddressEntity>()
    var selectMode = false
        set(value) {
            // Turning the mode on starts from an empty selection; turning it off keeps the map but
            // hides the marks.
            field = value
            if (field) {
                selectedEntities.clear()
            }
            // Every row's mark visibility depends on this flag, so the whole list is redrawn.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_address_management, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        getItem(position)?.run item@{
            itemView.run {
                mIvSelected.visibility = if (selectMode) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                mIvSelected.isSelected = selectedEntities.containsKey(this@item.id)
                mTvName.text = trueName
                // A blank or null street is dropped from the path, so the result is "A-B-C" rather
                // than "A-B-C-" with a trailing dash.
                mTvStart.text = if (startStreetName.isNullOrBlank()) {
                    "$startProvinceName-$startCityName-$startDistName"
                } else {
                    "$startProvinceName-$startCityName-$startDistName-$startStreetName"
                }
                mTvAddress.text = startAddress
                mTvMobile.text = mobile
                setOnClickListener {
                    // Single-select ignores selectMode, so a tap selects the entry even while
                    // marks are hidden.
                    if (singleSelect) {
                        selectedEntities.clear()
                        selectedEntities[this@item.id] = this@item
                        // The previously selected row may be anywhere in the list, so a full
                        // redraw is needed to clear its mark.
                        notifyDataSetChanged()
                    } else {
                        if (selectMode) {
                            if (selectedEntities.containsKey(this@item.id)) {
                                selectedEntities.remove(this@item.id)
                            } else {
                                selectedEntities[this@item.id] = this@item
                            }
                            // Only the tapped row's state changed, so refreshing that one position
                            // is enough.
                            notifyItemChanged(position)
                        }
                    }
                }
            }
        }
    }
}
