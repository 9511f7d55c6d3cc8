/*
 * Binds surcharge rows into a RecyclerView. Each row shows a name and a price with a currency
 * sign, and the divider is hidden under the last row.
 */
package com.norretix.seato.ui.adapter.shippingspace

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.shippingspace.DetailExtraPriceContainerEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_shipping_space_surcharge_detail.view.*

import java.math.BigDecimal

class ShippingSpaceSurChargeDetailAdapter(context: Context,private val currencyType: Int, list: List<DetailExtraPriceContainerEntity>):
        BaseAdapter<DetailExtraPriceContainerEntity>(context, list){
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val entity = getItem(position)
        // A null item leaves the recycled row's old content unchanged.
        entity?.run {
            itemView.mTvName.text = name
            // Currency type 1 shows ¥ and any other value shows $; the price is rounded half-up to
            // two decimals, so 7.5 displays as ¥7.50.
            itemView.mTvPrice.text = "${if (currencyType == 1) "¥" else "$"}${BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP)}"
            // The divider is hidden only on the final row, so the list does not end with a
            // separating line.
            itemView.mVLine.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = BaseAdapter.ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_shipping_space_surcharge_detail,parent,false))

}
