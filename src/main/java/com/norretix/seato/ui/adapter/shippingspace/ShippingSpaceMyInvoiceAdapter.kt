/*
 * Lists invoiceable orders with single selection held in selectedOrder and matched by id. Tapping
 * a row selects it, or clears the selection if it was already selected, then redraws every row and
 * reports the chosen receipt price, or "0", to the hosting InvoiceManagementActivity.
 */
package com.norretix.seato.ui.adapter.shippingspace

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.shippingspace.OrderEntity
import com.norretix.seato.ui.activity.InvoiceManagementActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_shipping_space_my_invoice.view.*
import java.math.BigDecimal

/**
 * Description: 我可开票的
 */
class ShippingSpaceMyInvoiceAdapter(context: Context, list: List<OrderEntity>?) : BaseAdapter<OrderEntity>(context, list) {

    /**
     * Null means nothing is selected; matching is done by id, so a rebound list with equal ids
     * keeps the selection.
     */
    var selectedOrder: OrderEntity? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_shipping_space_my_invoice, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).itemView.apply {
            getItem(position)?.run {
                mIvSelected.isSelected = selectedOrder != null && selectedOrder!!.id == id
                mTvOrderDate.text = createdAt
                mTvStart.text = startPortName
                mTvEnd.text = endPortName
                mTvDate.text = "$sailDate $sailWeek"
                // The price string goes through a Double into BigDecimal and is rounded half-up to
                // two places, so "12.5" is shown as "¥12.50".
                mTvMoney.text = "¥${BigDecimal(receiptPrice.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP)}"

                setOnClickListener {
                    // A tap on the already selected order deselects it and reports a total of "0".
                    if (selectedOrder != null && selectedOrder!!.id == id) {
                        selectedOrder = null
                        // The whole list is refreshed because the previously selected row,
                        // wherever it is, must clear its indicator.
                        notifyDataSetChanged()
                        (mContext as InvoiceManagementActivity).showMoney("0")
                    } else {
                        selectedOrder = this@run
                        notifyDataSetChanged()
                        (mContext as InvoiceManagementActivity).showMoney(receiptPrice)
                    }
                }
            }
        }
    }
}
