/*
 * Lists payment entries in one of three modes: single choice by row index when singleSelect is
 * set, multi choice keyed by entry id while multiSelect is on, or browsing, where a tap opens the
 * detail screen. Binding decides from these flags whether to show the selection mark or the arrow.
 * The click handler checks singleSelect before multiSelect. Callers read selectedPosition or
 * selectedItems to get the choice.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.FinancialPaymentEntity
import com.norretix.seato.ui.activity.FinancialPaymentDetailActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_financial_payment.view.*

class FinancialPaymentAdapter(context: Context, private val singleSelect: Boolean, list: List<FinancialPaymentEntity>) : BaseAdapter<FinancialPaymentEntity>(context, list) {
    // Only read when singleSelect is true. It defaults to the first row.
    var selectedPosition = 0
    var multiSelect = false
        set(value) {
            field = value
            // Entering multi-select starts with an empty selection
            if (field) {
                selectedItems.clear()
            }
            // Every row is rebound in both directions so marks and arrows switch together. Turning
            // multi-select off leaves selectedItems untouched.
            notifyDataSetChanged()
        }
    val selectedItems = mutableMapOf<String, FinancialPaymentEntity>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_financial_payment, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val entity = getItem(position)
        entity?.let {
            // The mark and the arrow never show together. With both flags false, the mark is
            // hidden and the arrow shown. If both flags are true, the multi-select check runs last
            // and decides isSelected.
            itemView.mIvSelected.visibility = if (singleSelect || multiSelect) View.VISIBLE else View.GONE
            if (singleSelect) {
                itemView.mIvSelected.isSelected = position == selectedPosition
            }
            if (multiSelect) {
                itemView.mIvSelected.isSelected = selectedItems.containsKey(it.id)
            }

            itemView.mTvName.text = it.name
            itemView.mIvArrow.visibility = if (!singleSelect && !multiSelect) View.VISIBLE else View.GONE
            // The divider is hidden only under the last row. In a list of three, lines show under
            // rows 0 and 1.
            itemView.mVLine.visibility = if (position != itemCount - 1) View.VISIBLE else View.GONE

            itemView.setOnClickListener {
                if (singleSelect) {
                    selectedPosition = position
                    notifyDataSetChanged()
                } else if (multiSelect) {
                    if (selectedItems.containsKey(entity.id)) {
                        selectedItems.remove(entity.id)
                    } else {
                        selectedItems[entity.id] = entity
                    }
                    notifyItemChanged(position)
                } else {
                    // Browse mode passes 0 and the entry id to the detail screen. The cast
                    // requires the context to be an AppCompatActivity.
                    FinancialPaymentDetailActivity.start(mContext as AppCompatActivity, 0, entity.id)
                }
            }
        }
    }
}
