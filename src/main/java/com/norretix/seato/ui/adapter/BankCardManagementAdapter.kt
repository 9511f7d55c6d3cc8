/*
 * Shows bank cards with holder name, id number, bank, opening branch and card number, in one of
 * three behaviours. With pickMode, fixed at construction, one row is marked by its position; with
 * editMode, switched by the caller, at most one card is marked by its id; with neither, a tap
 * opens the card's detail screen. Taps update selectedPosition or selectedId and then redraw, so
 * callers read those fields for the choice.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.BankCardEntity
import com.norretix.seato.ui.activity.BankCardDetailActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_bank_card_management.view.*

/**
 * 银行卡管理adapter
 */
class BankCardManagementAdapter(context: Context,private var pickMode:Boolean, list: List<BankCardEntity>?) : BaseAdapter<BankCardEntity>(context, list) {
    var editMode = false
    set(value) {
        field = value
        // Entering edit mode clears the previous choice; leaving it keeps selectedId.
        if (field) {
            selectedId = ""
        }
        notifyDataSetChanged()
    }
    // Starts at 0, so in pick mode the first row is already marked before any tap.
    var selectedPosition = 0
    // An empty string means no card is chosen in edit mode.
    var selectedId = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_bank_card_management, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        getItem(position)?.run item@{

            itemView.run {
                mIvSelected.visibility = if(pickMode||editMode) View.VISIBLE else View.GONE
                if(pickMode)mIvSelected.isSelected=position==selectedPosition
                // When both modes are on, this line runs second, so the id-based mark overrides
                // the position-based one.
                if(editMode)mIvSelected.isSelected=selectedId==this@item.id
                mTvName.text = name
                mTvIdcard.text = idcard
                mTvBankName.text = bank
                mTvOpenBankName.text = openBank
                mTvBankCard.text = bankCard
                // The arrow shows only in plain mode, where a tap navigates instead of selecting.
                mIvArrow.visibility = if(pickMode||editMode) View.GONE else View.VISIBLE
                // Hides the divider under the last row; with 3 cards, only position 2 has no line.
                mVLine.visibility=if(position==itemCount-1) View.GONE else View.VISIBLE
                setOnClickListener {
                    if(pickMode){
                        selectedPosition=position
                    }else{
                        if(editMode){
                            // A second tap on the chosen card clears the choice, so at most one
                            // card stays marked.
                            selectedId=if(selectedId==this@item.id) "" else this@item.id
                        }else{
                            BankCardDetailActivity.start(mContext as AppCompatActivity,this@item,0)
                            // Returns early so that a plain navigation tap does not redraw the
                            // list.
                            return@setOnClickListener
                        }
                    }
                    // A full redraw is needed because the old mark may be on any row.
                    notifyDataSetChanged()
                }
            }
        }
    }
}
