/*
 * Binds each order price entity into one row of an order detail list. The row shows its name, its
 * quantity as "×n", its unit price and its total, with both prices rounded half up to two
 * decimals.
 */
package com.norretix.seato.ui.adapter.shippingspace

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.TextView

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.shippingspace.OrderDetailContainerPriceEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter

import java.math.BigDecimal

class ShippingSpaceOrderDetailSubTotalAdapter(
        context: Context,
        list: List<OrderDetailContainerPriceEntity>
) : BaseAdapter<OrderDetailContainerPriceEntity>(context, list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.listitem_shipping_space_order_detail_subtotal, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).apply {
            val view = holder.itemView
            // A null item leaves the row as it was.
            getItem(position)?.let {
                val tvType = view.findViewById<TextView>(R.id.mTvType)
                tvType.text = it.name
                val tvNumber = view.findViewById<TextView>(R.id.mTvNumber)
                tvNumber.text = "×${it.num}"
                val tvPrice = view.findViewById<TextView>(R.id.mTvPrice)
                // Rounding goes through a double, so 99.999 becomes "100.00" and 5 becomes "5.00".
                tvPrice.text = BigDecimal(it.price.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                val tvSubTotal = view.findViewById<TextView>(R.id.mTvSubTotal)
                // The total is read from totalPrice rather than computed from price and num, so
                // the row shows whatever total the entity carries.
                tvSubTotal.text = BigDecimal(it.totalPrice.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            }
        }
    }
}
