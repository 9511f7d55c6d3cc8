/*
 * Shows one subtotal row per container price of an offer detail: the name, the count prefixed with
 * ×, the unit price and the line total. Both amounts are rounded half-up to two decimals.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.OfferDetailContainerPriceEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_offer_detail_subtotal.view.*

import java.math.BigDecimal

class OfferDetailSubTotalAdapter(context: Context, list: List<OfferDetailContainerPriceEntity>) : BaseAdapter<OfferDetailContainerPriceEntity>(context, list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_offer_detail_subtotal, parent, false))
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position) ?: return
        itemView.mTvType.text = item.name
        itemView.mTvNumber.text = "×${item.num}"
        // Falls back to the regular price unless a positive new price is set
        itemView.mTvPrice.text = BigDecimal((if (item.newPrice.isNullOrBlank() || !(item.newPrice!!.toDouble() > 0)) item.price else item.newPrice)!!.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        // The line total is taken as given and only formatted; it is not recomputed from the count
        // and the price.
        itemView.mTvSubTotal.text = BigDecimal(item.totalPrice.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
    }
}
