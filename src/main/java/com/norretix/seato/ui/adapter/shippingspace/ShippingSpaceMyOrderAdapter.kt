/*
 * Turns order entities into rows of the shipping-space order list, using BaseAdapter for mContext,
 * getItem and ItemViewHolder. Each bind fills the creation date, a status label, the image, the
 * ports and the sail date, and sets a tap that opens the order detail screen with the order's id.
 * The tabType given at construction decides how the status label is built: the exact empty string
 * gives a nested mapping of order codes, while any other value, null included, shows the entity's
 * logistics status name. The context must be an AppCompatActivity, because the click handler casts
 * it to one.
 */
package com.norretix.seato.ui.adapter.shippingspace

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.shippingspace.OrderEntity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceOrderDetailActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter

class ShippingSpaceMyOrderAdapter(context: Context, private var tabType: String?, list: MutableList<OrderEntity>?): BaseAdapter<OrderEntity>(context, list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_shipping_space_my_order, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as ItemViewHolder
        val entity = getItem(position)
        entity?.let {
            mHolder.itemView.findViewById<TextView>(R.id.mTvOrderDate).text = it.createdAt
            // An empty tab type shows the order status, any other tab the logistics status
            mHolder.itemView.findViewById<TextView>(R.id.mTvStatus).text = when (tabType) {
                "" -> when (it.status) {
                    // Status codes outside 1 to 6 leave the label empty.
                    1 -> mContext.getString(R.string.order_status_nopay)
                    // Status 2 is split first by changeStatus, and any change code other than 1,
                    // 4, 7 or 10 falls through to payStatus. For example, status 2 with
                    // changeStatus 0 and payStatus 1 gives the deposit label, and payStatus 2
                    // gives the paid-in-full label.
                    2 -> when (it.changeStatus) {
                        1 -> mContext.getString(R.string.order_status_change_examine)
                        4 -> mContext.getString(R.string.order_status_cancel_examine)
                        7 -> mContext.getString(R.string.order_status_refund_confirm)
                        10 -> mContext.getString(R.string.order_status_resign_confirm)
                        else -> when (it.payStatus) {
                            1 -> mContext.getString(R.string.order_status_pay_deposit)
                            else -> mContext.getString(R.string.order_status_pay_all)
                        }

                    }
                    3 -> mContext.getString(R.string.order_status_finish)
                    4 -> mContext.getString(R.string.order_status_cancel)
                    5 -> mContext.getString(R.string.order_status_refund)
                    6 -> mContext.getString(R.string.order_status_resign)
                    else -> ""
                }
                else -> it.logisticsStatusName
            }
            // The image URL is kept as a view tag, so Glide loads only when the tag is missing or
            // differs. Rebinding a recycled row that shows the same image skips the reload.
            val image = mHolder.itemView.findViewById<ImageView>(R.id.mIvImage).getTag(R.id.tag_image)
            if (image == null || image != it.image) {
                mHolder.itemView.findViewById<ImageView>(R.id.mIvImage).setTag(R.id.tag_image, it.image)
                Glide.with(mContext).load(it.image).into(mHolder.itemView.findViewById<ImageView>(R.id.mIvImage))
            }
            mHolder.itemView.findViewById<TextView>(R.id.mTvStart).text = it.startPortName
            mHolder.itemView.findViewById<TextView>(R.id.mTvEnd).text = it.endPortName
            mHolder.itemView.findViewById<TextView>(R.id.mTvDate).text = "${it.sailDate} ${it.sailWeek}"
            // The listener captures this bind's entity, and each rebind replaces it.
            mHolder.itemView.setOnClickListener { _ ->
                ShippingSpaceOrderDetailActivity.startActivity(mContext as AppCompatActivity, it.orderId)
            }
        }
    }
}
