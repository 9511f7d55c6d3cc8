/*
 * Binds each OrderDetailTruckEntity to a truck row and keeps the row's editable state in view tags
 * rather than in the entity. The loading time goes into the mTvLoadingTime tag in milliseconds,
 * the box place code into the mLayoutBoxPlace tag, and the live weight watcher into the
 * mEtCargoWeight tag. Each bind attaches new listener objects that hold the row view and this
 * adapter. Those listeners change only the row's views and tags, and they reach the context and
 * the RecyclerView through contextOf and displayOf.
 */
package com.norretix.seato.ui.adapter.containertruck

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.containertruck.OrderDetailTruckEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import java.text.SimpleDateFormat

/**
 * Lists the trucks of an order with loading time, cargo weight, box place and remark.
 */
class ContainerTruckLoadingTimeAdapter(context: Context, private val display: RecyclerView, list: List<OrderDetailTruckEntity>?) : BaseAdapter<OrderDetailTruckEntity>(context, list) {

    /** Context for the item listeners. */
    internal fun contextOf() = mContext

    /** RecyclerView whose rows the remark is copied to. */
    internal fun displayOf() = display

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates against the parent for layout params but does not attach, because RecyclerView
        // attaches the row itself.
        return BaseAdapter.ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_container_truck_loading_time, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val entity = getItem(position)
        // A null item leaves the row showing whatever the previous binding wrote.
        if (entity != null) {
            // Displays a 1-based index, so position 0 shows "1".
            itemView.findViewById<TextView>(R.id.mTvPosition).text = (position + 1).toString()
            itemView.findViewById<TextView>(R.id.mTvName).text = "卡车${entity.name}"
            // The remark sync button appears on the first row only, and only when there are at
            // least two trucks; with a single truck there is nothing to copy to.
            itemView.findViewById<TextView>(R.id.mTvOne).visibility = if (position == 0 && itemCount > 1) View.VISIBLE else View.GONE
            // loadingAt is in seconds and the tag holds milliseconds, for example 1500000000
            // becomes 1500000000000. The picker reads this tag as its start time. A value of zero
            // or less clears the text and tag.
            if (entity.loadingAt.toLong() > 0) {
                itemView.findViewById<TextView>(R.id.mTvLoadingTime).tag = entity.loadingAt.toLong() * 1000
                itemView.findViewById<TextView>(R.id.mTvLoadingTime).text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(entity.loadingAt.toLong() * 1000).toString()
            } else {
                itemView.findViewById<TextView>(R.id.mTvLoadingTime).tag = null
                itemView.findViewById<TextView>(R.id.mTvLoadingTime).text = ""
            }
            // Example: divideWeight 20 with rangeWeight 2 gives "必填项(超过20吨)", and any other
            // rangeWeight gives "必填项(不超过20吨)". A divideWeight of 0 gives just "必填项".
            itemView.findViewById<EditText>(R.id.mEtCargoWeight).hint = if (entity.divideWeight == 0) "必填项" else (if (entity.rangeWeight == 2) "必填项(超过" else "必填项(不超过") + "${entity.divideWeight}吨)"
            // A recycled row still carries the watcher of the truck it showed before.
            (itemView.findViewById<EditText>(R.id.mEtCargoWeight).tag as? TextWatcher)?.let { itemView.findViewById<EditText>(R.id.mEtCargoWeight).removeTextChangedListener(it) }
            // The old watcher has already been removed and the new one is added below, so writing
            // the bound weight passes through no watcher and is not capped.
            itemView.findViewById<EditText>(R.id.mEtCargoWeight).setText(entity.weight)
            // The box place choice is shown only for categoryId "2", but its tag is reset for
            // every row.
            itemView.findViewById<LinearLayout>(R.id.mLayoutBoxPlace).visibility = if (entity.categoryId == "2") View.VISIBLE else View.GONE
            // Every bind restores box place code 0 with Unlimited highlighted, so a choice made
            // earlier does not survive a rebind.
            itemView.findViewById<LinearLayout>(R.id.mLayoutBoxPlace).tag = 0
            itemView.findViewById<TextView>(R.id.mTvUnlimited).setBackgroundColor(ContextCompat.getColor(mContext, R.color.orange))
            itemView.findViewById<TextView>(R.id.mTvFront).setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_CCCCCC))
            itemView.findViewById<TextView>(R.id.mTvMiddle).setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_CCCCCC))
            itemView.findViewById<TextView>(R.id.mTvAfter).setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_CCCCCC))
            itemView.findViewById<EditText>(R.id.mEtRemark).setText(entity.remark)
            itemView.findViewById<LinearLayout>(R.id.mLayoutLoadingTime).setOnClickListener(LoadingTimeClickListener(itemView, this, position))
            itemView.findViewById<TextView>(R.id.mTvOne).setOnClickListener(RemarkSyncClickListener(itemView, this, position))
            // The watcher is kept in the tag so that the next bind of this recycled view can find
            // and remove it.
            itemView.findViewById<EditText>(R.id.mEtCargoWeight).tag = WeightTextWatcher(itemView, this, position).also { itemView.findViewById<EditText>(R.id.mEtCargoWeight).addTextChangedListener(it) }
            itemView.findViewById<TextView>(R.id.mTvUnlimited).setOnClickListener(UnlimitedClickListener(itemView, this, position))
            itemView.findViewById<TextView>(R.id.mTvFront).setOnClickListener(FrontClickListener(itemView, this, position))
            itemView.findViewById<TextView>(R.id.mTvMiddle).setOnClickListener(MiddleClickListener(itemView, this, position))
            itemView.findViewById<TextView>(R.id.mTvAfter).setOnClickListener(AfterClickListener(itemView, this, position))
        }
    }
}
