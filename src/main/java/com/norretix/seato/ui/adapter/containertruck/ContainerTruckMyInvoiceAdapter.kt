/*
 * Shows order rows in an invoice list where at most one row can be selected at a time. Tapping a
 * row toggles `selectedOrder`, redraws the whole list so the old and new rows update their icons,
 * and passes the resulting amount to the host activity's `showMoney`. That activity call means the
 * adapter's context must be an `InvoiceManagementActivity`, or the cast throws on the first tap.
 */
package com.norretix.seato.ui.adapter.containertruck

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.containertruck.OrderEntity
import com.norretix.seato.ui.activity.InvoiceManagementActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import java.math.BigDecimal

/**
 * 我的发票列表
 */
class ContainerTruckMyInvoiceAdapter : BaseAdapter<OrderEntity>{

    /**
     * The one chosen order, or null when nothing is selected. Rows compare against it by `id`, so
     * a reloaded entity with the same id still shows as selected.
     */
    var selectedOrder: OrderEntity? = null

    constructor(context: Context, list: List<OrderEntity>?) : super(context, list) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = (holder as ItemViewHolder).itemView
        val entity = getItem(position)
        if (entity != null) {
            view.findViewById<ImageView>(R.id.mIvSelected).isSelected = if (selectedOrder == null) false else selectedOrder!!.id == entity.id
            view.findViewById<TextView>(R.id.mTvOrderDate).text = entity.createdAt
            view.findViewById<TextView>(R.id.mTvStart).text = entity.startProvinceName + "-" + entity.startCityName + "-" + entity.startDistName
            view.findViewById<TextView>(R.id.mTvEnd).text = entity.yardName
            // The price is parsed to a Double, then rounded half-up to two decimals, so "8.5"
            // shows as "¥8.50".
            view.findViewById<TextView>(R.id.mTvMoney).text = "¥" + BigDecimal(entity.receiptPrice.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP)
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var order = selectedOrder
                    // Tapping the already selected row clears the selection and reports "0". Any
                    // other tap replaces the previous selection with this row.
                    if (order != null && order!!.id == entity.id) {
                        selectedOrder = null
                        // A full refresh is needed because the previously selected row may be
                        // elsewhere in the list and must turn its icon off.
                        notifyDataSetChanged()
                        (mContext as InvoiceManagementActivity).showMoney("0")

                    } else {
                        selectedOrder = entity
                        notifyDataSetChanged()
                        (mContext as InvoiceManagementActivity).showMoney(entity.receiptPrice)
                    }
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_container_truck_my_invoice, parent, false));
    }
}
