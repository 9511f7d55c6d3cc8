/*
 * Lists the per-container prices of one extra charge, each with a name and a price rounded half-up
 * to two decimals. The currency symbol comes from currencyType, which is fixed in the constructor
 * for the whole list. The divider is hidden under the last row.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.OfferDetailExtraPriceContainerEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_offer_detail_surcharge_detail.view.*

import java.math.BigDecimal

class OfferDetailSurChargeDetailAdapter(context: Context, private val currencyType: Int, list: List<OfferDetailExtraPriceContainerEntity>) : BaseAdapter<OfferDetailExtraPriceContainerEntity>(context, list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_offer_detail_surcharge_detail, parent, false))
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position) ?: return

        itemView.mTvName.text = item.name
        // Currency type 1 is shown in yuan, anything else in dollars
        itemView.mTvPrice.text = "${if (currencyType == 1) "¥" else "$"}${BigDecimal((if (item.newPrice.isNullOrBlank() || !(item.newPrice!!.toDouble() > 0)) item.price else item.newPrice)!!.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP)}"
        itemView.mVLine.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
    }
}
