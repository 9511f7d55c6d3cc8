/*
 * Lists extra charges one row each and opens a detail screen for charges of type 2. Rows of type 1
 * show a single price with unit "票" and no arrow. Every other type shows the first container's
 * name and price with unit "箱" and a visible arrow. Every row gets a SurChargeClickListener, but
 * only type 2 rows react to a tap.
 */
package com.norretix.seato.ui.adapter.shippingspace

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.shippingspace.DetailExtraPriceEntity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceSurChargeDetailActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter

import java.math.BigDecimal

class ShippingSpaceOnlineSurChargeAdapter(
        context: Context,
        list: List<DetailExtraPriceEntity>?
) : BaseAdapter<DetailExtraPriceEntity>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_shipping_space_online_surcharge, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).let {
            val view = holder.itemView
            getItem(position)?.let {
                val tvName = view.findViewById<TextView>(R.id.mTvName)
                tvName.text = it.nameEnglish
                val tvCurrency = view.findViewById<TextView>(R.id.mTvCurrency)
                // A priceType of 1 labels the price "RMB", and any other value labels it "USD".
                tvCurrency.text = if (it.priceType == 1) "RMB" else "USD"
                val tvPrice = view.findViewById<TextView>(R.id.mTvPrice)
                // Rows that are not type 1 need at least one entry in containers. Only the first
                // entry in the map's iteration order is shown, as "name/150.00".
                tvPrice.text = if (it.type == 1) {
                    BigDecimal(it.price).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                } else {
                    val map = it.containers
                    val entity = map.entries.toList()[0].value
                    "${entity.name}/${BigDecimal(entity.price).setScale(2, BigDecimal.ROUND_HALF_UP)}"
                }
                val tvUnit = view.findViewById<TextView>(R.id.mTvUnit)
                tvUnit.text = if (it.type == 1) "票" else "箱"
                val ivArrow = view.findViewById<ImageView>(R.id.mIvArrow)
                ivArrow.visibility = if (it.type == 1) View.INVISIBLE else View.VISIBLE
                val vLine = view.findViewById<View>(R.id.mVLine)
                // The divider is hidden only on the row at the last position.
                vLine.visibility = if (position == getItemCount() - 1) View.GONE else View.VISIBLE
                holder.itemView.setOnClickListener(SurChargeClickListener(it, view, this, position))
            }
        }
    }

    private class SurChargeClickListener(
            val entity: DetailExtraPriceEntity,
            val view: View,
            val adapter: ShippingSpaceOnlineSurChargeAdapter,
            val position: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (entity.type == 2) {
                // The context cast requires the adapter to be built with an AppCompatActivity
                // whenever a type 2 row can be tapped.
                ShippingSpaceSurChargeDetailActivity.start(adapter.mContext as AppCompatActivity, entity)
            }
        }

    }
}
