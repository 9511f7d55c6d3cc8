/*
 * Binds promotion offers into a RecyclerView list. Each row shows a banner image, the start and
 * end places, the offer dates, the remaining count and an action button whose text and style
 * depend on timing and stock. Items come from the BaseAdapter list through getItem, and the
 * context comes through mContext. Tapping a row opens the detail activity for that offer's id,
 * which needs the context to be an AppCompatActivity.
 */
package com.norretix.seato.ui.adapter.containertruck

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.containertruck.PreferentialEntity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckPreferentialDetailActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import com.norretix.seato.util.DensityUtil

import java.text.SimpleDateFormat

class ContainerTruckPreferentialAdapter(context: Context, list: MutableList<PreferentialEntity>?) : BaseAdapter<PreferentialEntity>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_container_truck_preferential, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        getItem(position)?.let {

            // image area spans the screen minus margins, at a 1125:387 ratio
            val width = DensityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext, 40f)
            val  layoutParams=itemView.findViewById<RelativeLayout>(R.id.mLayoutImage).layoutParams
            layoutParams.width=width
            // For example, a width of 1040 px gives 1040*387/1125 = 357.76, which is truncated to
            // 357 px.
            layoutParams.height= (width*387f/1125f).toInt()
            itemView.findViewById<RelativeLayout>(R.id.mLayoutImage).layoutParams=layoutParams

            // The image URL is kept as a view tag, so a recycled row reloads through Glide only
            // when its URL differs; rebinding the same offer skips the load.
            if (itemView.findViewById<ImageView>(R.id.mIvImage).getTag(R.id.tag_image)==null || itemView.findViewById<ImageView>(R.id.mIvImage).getTag(R.id.tag_image)!=it.image) {

                itemView.findViewById<ImageView>(R.id.mIvImage).setTag(R.id.tag_image,it.image)

                Glide.with(mContext).asBitmap().load(it.image).into(itemView.findViewById<ImageView>(R.id.mIvImage))
            }

            itemView.findViewById<TextView>(R.id.mTvStart).text = it.startProvinceName.plus("-").plus(it.startCityName)
            itemView.findViewById<TextView>(R.id.mTvEnd).text = it.endProvinceName.plus("-").plus(it.endCityName)

            // startTime is in seconds and is multiplied by 1000 to get milliseconds. The month-day
            // pattern uses the device's default time zone, and the entity's weekday text is
            // appended after it.
            itemView.findViewById<TextView>(R.id.mTvDate).text = SimpleDateFormat("MM月dd日").format(it.startTime * 1000).plus(" ").plus(it.startWeek)
            itemView.findViewById<TextView>(R.id.mTvEndDate).text = SimpleDateFormat("MM月dd日").format(it.endTime * 1000).plus(" ").plus(it.endWeek)

            itemView.findViewById<TextView>(R.id.mTvSurplus).text = it.num.toString()

            // The offer is active only when startTime <= currentTime < endTime; with start 100,
            // end 200 and current 200, the row counts as ended.
            if (it.startTime > it.currentTime || it.endTime <= it.currentTime) {

                // Inside the inactive branch, a current time before the start means not yet
                // started; otherwise the end has passed.
                if (it.currentTime < it.startTime) {

                    // Every branch sets the shadow, the text and the background together, because
                    // a recycled holder keeps whatever the previous item set.
                    itemView.findViewById<View>(R.id.mVShadow).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.mBtnOperation).text = mContext.getString(R.string.no_start)
                    itemView.findViewById<Button>(R.id.mBtnOperation).setBackgroundResource(R.drawable.btn_gray_transparent)
                } else {
                    itemView.findViewById<View>(R.id.mVShadow).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.mBtnOperation).text = mContext.getString(R.string.has_ended)
                    itemView.findViewById<Button>(R.id.mBtnOperation).setBackgroundResource(R.drawable.btn_gray_transparent)
                }

            } else {

                // Inside the active window, a remaining count of zero shows the sold-out state,
                // and any other value shows the price.
                if (it.num != 0) {
                    itemView.findViewById<View>(R.id.mVShadow).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.mBtnOperation).text = mContext.getString(R.string.preferental).plus(" ¥ ").plus(it.price)
                    itemView.findViewById<Button>(R.id.mBtnOperation).setBackgroundResource(R.drawable.btn_orange_transparent)
                } else {
                    itemView.findViewById<View>(R.id.mVShadow).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.mBtnOperation).text = mContext.getString(R.string.grab_empty)
                    itemView.findViewById<Button>(R.id.mBtnOperation).setBackgroundResource(R.drawable.btn_gray_transparent)
                }

            }


            // Each bind replaces the recycled holder's listener with one that captures this item's
            // id.
            holder.itemView.setOnClickListener { _ -> ContainerTruckPreferentialDetailActivity.start(mContext as AppCompatActivity, it.id) }

        }
    }


}
