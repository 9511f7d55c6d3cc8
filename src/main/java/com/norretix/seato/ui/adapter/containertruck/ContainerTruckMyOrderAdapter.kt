/*
 * Binds the user's container-truck orders into list rows showing date, a status label, start
 * address, yard and total price. Tapping a row opens a different screen depending on the order
 * status. Both screens are started with the adapter's context cast to `AppCompatActivity`, so the
 * adapter must be created with an activity.
 */
package com.norretix.seato.ui.adapter.containertruck

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.containertruck.OrderEntity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckLoadingTimeActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckOrderDetailActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter

/**
 * 我的订单
 */
class ContainerTruckMyOrderAdapter : BaseAdapter<OrderEntity> {

    constructor(context: Context, list: List<OrderEntity>?) : super(context, list) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = (holder as ItemViewHolder).itemView
        val entity = getItem(position)
        if (entity != null) {
            view.findViewById<TextView>(R.id.mTvOrderDate).text = entity.createdAt
            // Any status code outside -1 to 5 gives an empty label rather than failing.
            view.findViewById<TextView>(R.id.mTvStatus).text = when (entity.status) {

                //订单状态（状态: -1 改单 0 叫车中 1 待支付 2 待还柜 3 已完成 4 取消叫车 5 取消)
                -1 -> mContext.getString(R.string.order_status_improved)

                0 -> mContext.getString(R.string.order_status_calling_car)

                // A `financialId` that is non-empty and not "0" marks a financed order and picks
                // the financial wording. For example, status 1 with `financialId` "12" shows the
                // financial unpaid text, while "0" or "" shows the plain one.
                1 -> if (entity.financialId.isNotEmpty() && entity.financialId != "0") mContext.getString(R.string.order_status_financial_nopay)
                else mContext.getString(R.string.order_status_nopay)

                // Status 2 uses the same `financialId` test as status 1 to choose between its
                // financial and plain labels.
                2 -> if (entity.financialId.isNotEmpty() && entity.financialId != "0") mContext.getString(R.string.order_status_financial_pay)
                else mContext.getString(R.string.order_status_pay)

                3 -> mContext.getString(R.string.order_status_finish)

                4 -> mContext.getString(R.string.order_status_cancel_call_car)

                5 -> mContext.getString(R.string.order_status_cancel)

                else -> ""
            }

            // The start address is joined with '-'. The street is added only when it is non-null
            // and not blank, so the result is either "province-city-district" or
            // "province-city-district-street".
            view.findViewById<TextView>(R.id.mTvStart).let {
                val streetName = entity.startStreetName
                val sb = StringBuilder()
                if(streetName==null || streetName.isBlank()){
                    sb.append(entity.startProvinceName)
                    sb.append('-')
                    sb.append(entity.startCityName)
                    sb.append('-')
                    sb.append(entity.startDistName)
                }else {
                    sb.append(entity.startProvinceName)
                    sb.append('-')
                    sb.append(entity.startCityName)
                    sb.append('-')
                    sb.append(entity.startDistName)
                    sb.append('-')
                    sb.append(streetName)
                }
                it.text = sb.toString()
            }

            view.findViewById<TextView>(R.id.mTvEnd).text = entity.yardName.toString()
            // This field is set to empty on every bind, so a recycled row never keeps earlier text
            // here.
            view.findViewById<TextView>(R.id.mTvDate).text = ""
            //订单金额
            view.findViewById<TextView>(R.id.mTvTotalMoney).text = entity.totalPrice
            // Orders with status -1 (changed) or 4 (call cancelled) go back to the loading-time
            // screen so they can be set up again. Every other status opens the order detail screen
            // with the same `orderId`.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    //  状态: -1 改单 0 叫车中 1 待支付 2 待还柜 3 已完成 4 取消叫车 5 取消
                    when (entity.status) {
                        -1, 4 -> ContainerTruckLoadingTimeActivity.startActivity(mContext as AppCompatActivity, entity.orderId)
                        else -> ContainerTruckOrderDetailActivity.start(mContext as AppCompatActivity, entity.orderId)
                    }
                }
            })
        }




    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_container_truck_my_order, parent, false));
    }
}
