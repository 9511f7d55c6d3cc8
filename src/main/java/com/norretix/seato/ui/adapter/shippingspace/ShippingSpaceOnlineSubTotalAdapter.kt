/*
 * Binds each subtotal entity into one list row. The row shows the container name, its count as
 * "×n", its unit price and the line total, with both prices rounded half up to two decimals.
 */
package com.norretix.seato.ui.adapter.shippingspace

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.TextView

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.shippingspace.DetailShippingContainerSubTotalEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter

import java.math.BigDecimal

class ShippingSpaceOnlineSubTotalAdapter(context: Context, list: List<DetailShippingContainerSubTotalEntity>)
    : BaseAdapter<DetailShippingContainerSubTotalEntity>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with the parent but attachToRoot false keeps the row's XML layout parameters
        // and leaves attaching to the RecyclerView.
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_shipping_space_online_subtotal, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).apply {
            val itemView = holder.itemView
            // A null item leaves the row's views untouched.
            getItem(position)?.let {
                val tvType = itemView.findViewById<TextView>(R.id.mTvType)
                tvType.text = it.container.name
                val tvNumber = itemView.findViewById<TextView>(R.id.mTvNumber)
                tvNumber.text = "×${it.count}"
                val tvPrice = itemView.findViewById<TextView>(R.id.mTvPrice)
                tvPrice.text = BigDecimal(it.container.price.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                val tvSubTotal = itemView.findViewById<TextView>(R.id.mTvSubTotal)
                // The product is taken in double arithmetic and only then rounded. A price of
                // 1200.5 with count 3 gives 3601.5, shown as "3601.50".
                tvSubTotal.text = BigDecimal(it.container.price.toDouble() * it.count).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            }
        }
    }


}
