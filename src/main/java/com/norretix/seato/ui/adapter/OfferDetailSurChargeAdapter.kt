/*
 * Lists the extra charges of an offer detail, one row per OfferDetailExtraPriceEntity, with a
 * name, a currency, a price and a unit. Rows of type 1 show a single price. Other rows show the
 * first container's name and price next to an arrow. Clicking a type 2 row opens
 * OfferDetailSurChargeDetailActivity for that entity.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.OfferDetailExtraPriceEntity
import com.norretix.seato.ui.activity.OfferDetailSurChargeDetailActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_offer_detail_surcharge.view.*

import java.math.BigDecimal

class OfferDetailSurChargeAdapter(context: Context, list: List<OfferDetailExtraPriceEntity>) : BaseAdapter<OfferDetailExtraPriceEntity>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_offer_detail_surcharge, parent, false))
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position) ?: return
        itemView.mTvName.text = item.nameEnglish
        // A priceType of 1 is labelled RMB and any other value USD.
        itemView.mTvCurrency.text = if (item.priceType == 1) "RMB" else "USD"
        // Type 1 is priced per bill, otherwise the first container price is shown
        itemView.mTvPrice.text = if (item.type == 1) {
            BigDecimal((if (item.newPrice.isNullOrBlank() || !(item.newPrice!!.toDouble() > 0)) item.price else item.newPrice)!!.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        } else {
            // Takes the first entry in the containers map's iteration order and applies the same
            // rule of newPrice over price. A container named A with price "50" and a blank
            // newPrice shows "A/50.00".
            val container = item.containers.entries.toList()[0].value
            "${container.name}/${BigDecimal((if (container.newPrice.isNullOrBlank() || !(container.newPrice!!.toDouble() > 0)) container.price else container.newPrice)!!.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP)}"
        }
        itemView.mTvUnit.text = if (item.type == 1) "票" else "箱"
        // INVISIBLE rather than GONE keeps the arrow's space, so type 1 rows stay aligned with the
        // others.
        itemView.mIvArrow.visibility = if (item.type == 1) View.INVISIBLE else View.VISIBLE
        // The divider under a row is hidden only for the last row.
        itemView.mVLine.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE

        itemView.setOnClickListener {
            // Only type 2 rows react to a click, and the context must be an AppCompatActivity for
            // the cast.
            if (item.type == 2) {
                OfferDetailSurChargeDetailActivity.start(mContext as AppCompatActivity, item)
            }
        }
    }
}
