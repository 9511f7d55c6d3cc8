/*
 * Lists the trucks that belong to one order. Each row shows the truck's status, driver, plate,
 * phone, loading time, weight and remark. The row also wires three actions: dialing the driver,
 * cancelling that truck, and opening its status screen. Which labels, sections and buttons appear
 * depends on the truck's `status` code, and for status 1 also on the parent order's `orderType`.
 * The screen-opening actions cast the context to `AppCompatActivity`, so the adapter must be built
 * with an activity.
 */
package com.norretix.seato.ui.adapter.containertruck

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.containertruck.OrderDetailTruckEntity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckCancelDriverActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckStatusActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import java.text.SimpleDateFormat

/**
 * 订单详情
 */
class ContainerTruckOrderDetailAdapter : BaseAdapter<OrderDetailTruckEntity> {

    /**
     * This is the parent order's status, fixed at construction. Only the value 4 changes any
     * output: a truck with status 1 then shows the cancel-call-car label instead of the
     * calling-car label.
     */
    private val orderType: Int

    constructor(context: Context, type: Int, list: List<OrderDetailTruckEntity>?) : super(context, list) {
        orderType = type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = (holder as ItemViewHolder).itemView
        val entity = getItem(position)

        if (entity != null) {

            // The row number is one-based, so the first item shows "1".
            view.findViewById<TextView>(R.id.mTvPosition).text = (position + 1).toString()
            view.findViewById<TextView>(R.id.mTvName).text = "卡车" + entity.name

            view.findViewById<TextView>(R.id.mTvStatus).text = when (entity.status.toInt()) {
                1 -> if (orderType == 4) mContext.getString(R.string.order_status_cancel_call_car) else mContext.getString(R.string.order_status_calling_car)
                // For an in-progress truck, the logistics category name is shown when it has text.
                // Otherwise the generic ongoing label is used.
                2 -> if (entity.logisticsCategoryName.isNullOrBlank()) mContext.getString(R.string.order_status_ongoing) else entity.logisticsCategoryName
                3 -> mContext.getString(R.string.order_status_finish)
                // For statuses 4 and 5, a `cancelStatus` of 2 overrides the final label with the
                // "canceling" text. Any other `cancelStatus` shows the finished cancellation
                // label.
                4 -> if(entity.cancelStatus==2) mContext.getString(R.string.order_status_canceling) else mContext.getString(R.string.order_status_cancel)
                5 -> if(entity.cancelStatus==2) mContext.getString(R.string.order_status_canceling) else mContext.getString(R.string.order_status_driver_cancel)
                else -> ""
            }
            // The driver block is hidden for status 1 and status 4 and shown for every other
            // status.
            view.findViewById<LinearLayout>(R.id.mLayoutDriver).visibility = when (entity.status) {
                1, 4 -> View.GONE
                else -> View.VISIBLE
            }
            view.findViewById<TextView>(R.id.mTvDriverName).text = entity.driverName
            view.findViewById<TextView>(R.id.mTvCarNumber).text = entity.plateNumber
            view.findViewById<TextView>(R.id.mTvMobile).text = entity.driverMobile
            // `loadingAt` is taken as seconds and multiplied by 1000 to get the milliseconds
            // `SimpleDateFormat` expects. The result is formatted in the device's default time
            // zone.
            view.findViewById<TextView>(R.id.mTvLoadingTime).text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(entity.loadingAt.toLong()*1000).toString()
            view.findViewById<TextView>(R.id.mTvCargoWeight).text = entity.weight
            view.findViewById<TextView>(R.id.mTvRemark).text = entity.remark

            // The cancel button appears only while the truck is in status 1 or 2.
            view.findViewById<Button>(R.id.mBtnCancel).visibility = when (entity.status) {
                1, 2 -> View.VISIBLE
                else -> View.GONE
            }
            view.findViewById<LinearLayout>(R.id.mLayoutMobile).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // `ACTION_DIAL` only opens the dialer with the number filled in. It does not
                    // place the call, so it needs no call permission.
                    var intent = Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:"+ entity.driverMobile));
                    mContext.startActivity(intent)
                }
            })
            view.findViewById<Button>(R.id.mBtnCancel).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // This passes the truck's own `id`, not the order id, along with 0 as the
                    // second argument.
                    ContainerTruckCancelDriverActivity.start(mContext as AppCompatActivity, entity.id, 0)
                }
            })
            view.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Trucks in status 1 have no status screen to open, so tapping them does
                    // nothing.
                    if(entity.status!=1) {
                        ContainerTruckStatusActivity.start(mContext as AppCompatActivity, entity.id)
                    }
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_container_truck_order_detail, parent, false));
    }
}
