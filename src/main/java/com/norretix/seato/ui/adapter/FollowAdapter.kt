/*
 * Shows followed shipping listings as cards with date, status, image, ports and sail date, and
 * supports an edit mode for picking several follows. Outside edit mode, tapping a card opens the
 * online shipping-space screen and the offer button opens the offer screen, both keyed by
 * relationId. In edit mode, a tap toggles the card in selectedFollows by follow id and rebinds
 * that card. Changing editMode rebinds every card, so borders and marks switch together.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.FollowEntity
import com.norretix.seato.ui.activity.AddOfferActivity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceOnlineActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_follow.view.*

class FollowAdapter(context: Context, list: List<FollowEntity>) : BaseAdapter<FollowEntity>(context, list) {
    var editMode = false
        set(value) {
            field = value
            // Entering edit mode starts with an empty selection
            if (field) {
                selectedFollows.clear()
            }
            // Leaving edit mode keeps the previous selection in the map until edit mode is entered
            // again.
            notifyDataSetChanged()
        }
    // Keys are follow ids, while navigation uses relationId. The map is public, so the owner can
    // read the chosen follows.
    val selectedFollows = mutableMapOf<String, FollowEntity>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_follow, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val entity = getItem(position)
        entity?.let {
            // The blue border needs both edit mode and membership. A card left in the map after
            // leaving edit mode therefore falls back to the grey border.
            itemView.mLayoutContainer.setBackgroundResource(if (editMode && selectedFollows.containsKey(it.id)) R.drawable.bg_round_white_all_radius_blue_line else R.drawable.bg_round_white_all_radius_gray_line)
            itemView.mIvSelected.visibility = if (editMode) View.VISIBLE else View.GONE
            // This follows the map even outside edit mode, where the mark is hidden anyway.
            itemView.mIvSelected.isSelected = selectedFollows.containsKey(it.id)

            itemView.mTvOrderDate.text = it.createAt

            // Codes 1, 2 and 3 get fixed labels. Any other code, for example 0, shows an empty
            // status.
            val status = when (it.info.status) {
                1 -> "未开始"
                2 -> "进行中"
                3 -> "已过期"
                else -> ""
            }
            itemView.mTvStatus.text = status

            // Only reload the image when the bound URL changed
            if (itemView.mIvImage.getTag(R.id.tag_image) == null || itemView.mIvImage.getTag(R.id.tag_image) != it.info.image) {
                itemView.mIvImage.setTag(R.id.tag_image, it.info.image)
                Glide.with(mContext).load(it.info.image).into(itemView.mIvImage)
            }

            itemView.mTvStart.text = it.info.startPortName
            itemView.mTvEnd.text = it.info.endPortName

            // Joins the sail date and the weekday with a single space.
            itemView.mTvDate.text = "${it.info.sailDate} ${it.info.sailWeek}"

            itemView.mBtnOffer.setOnClickListener {
                // The cast requires the context to be an AppCompatActivity, which the card tap
                // below also needs.
                AddOfferActivity.start(mContext as AppCompatActivity, entity.relationId)
            }

            itemView.setOnClickListener {
                if (editMode) {
                    if (selectedFollows.containsKey(entity.id)) {
                        selectedFollows.remove(entity.id)
                    } else {
                        selectedFollows[entity.id] = entity
                    }
                    notifyItemChanged(position)
                } else {
                    ShippingSpaceOnlineActivity.start(mContext as AppCompatActivity, entity.relationId)
                }
            }
        }
    }
}
