/*
 * Lists bank entries by name only. A tap ends the screen with that bank as the result, so the list
 * is a single pick with no kept selection state.
 */
package com.norretix.seato.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.BankEntity
import com.norretix.seato.ui.activity.ChooseBankActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_choose_bank.view.*

/**
 * 选择银行adapter
 */
class ChooseBankAdapter(context: Context, list: List<BankEntity>?) : BaseAdapter<BankEntity>(context, list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_choose_bank, parent, false)
        // onBindViewHolder casts back to BaseAdapter.ItemViewHolder, so the holder type created
        // here must stay in step with that cast.
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        // If getItem returns null, the whole block is skipped, and the row keeps whatever text and
        // click listener its recycled view last had.
        getItem(position)?.run item@{
            itemView.run {
                mTvName.text = name
                // A tap returns the bank under "bank" with Activity.RESULT_OK and
                // finishes; mContext must be a ChooseBankActivity or the cast throws
                // ClassCastException.
                setOnClickListener {
                    (mContext as ChooseBankActivity).run {
                        setResult(Activity.RESULT_OK, Intent().putExtra("bank", this@item))
                        finish()
                    }
                }
            }
        }
    }
}
