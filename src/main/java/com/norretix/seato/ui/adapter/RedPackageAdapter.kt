/*
 * Lists red packages and, when the adapter is built as selectable, lets one be picked by tapping
 * its row. The choice lives in selectedPackages, keyed by package id. Each tap clears the map,
 * adds the tapped package and redraws the list, and every bind sets the selected marker from the
 * map. When the adapter is not selectable, the marker is hidden and taps change nothing.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.RedPackageEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_red_package.view.*
import java.math.BigDecimal

class RedPackageAdapter(context: Context,private val selectable:Boolean, list: MutableList<RedPackageEntity>) : BaseAdapter<RedPackageEntity>(context,list) {

    /**
     * Callers read the chosen package here; after any tap it holds exactly one entry.
     */
    var selectedPackages = mutableMapOf<String,RedPackageEntity>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position)
        if(null!=item){
            itemView.mIvSelected.visibility = if(selectable){
                View.VISIBLE
            }else{
                View.GONE
            }
            itemView.mIvSelected.isSelected = selectedPackages.containsKey(item.id)
            // An isExpire of 1 gets the orange halves and any other value gets the gray ones.
            itemView.mLayoutLeft.setBackgroundResource(if(item.isExpire==1){
                R.drawable.bg_redpackage_left_orange
            }else{
                R.drawable.bg_redpackage_left_gray
            })
            itemView.mLayoutRight.setBackgroundResource(if(item.isExpire==1){
                R.drawable.bg_redpackage_right_orange
            }else{
                R.drawable.bg_redpackage_right_gray
            })
            // The price is rounded half up to two places, so "5" shows as "5.00".
            itemView.mTvMoney.text = BigDecimal(item.price).setScale(2,BigDecimal.ROUND_HALF_UP).toString()
            itemView.mTvName.text = item.name
            // The label string is followed directly by entAt with no separator added here.
            itemView.mTvEndDate.text = "${mContext.getString(R.string.valid_till)}${item.entAt}"
            itemView.setOnClickListener {
                if(selectable){
                    selectedPackages.clear()
                    selectedPackages[item.id] = item
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_red_package,parent,false))
    }
}
