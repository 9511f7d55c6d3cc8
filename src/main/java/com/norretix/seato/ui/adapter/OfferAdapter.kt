/*
 * Binds offer rows in a list and lets the user either open an offer or pick several offers in a
 * select mode. setSelectMode switches the mode and redraws every row. onBindViewHolder fills each
 * row from an OfferEntity, including two nested horizontal avatar lists built with
 * OfferPeopleAdapter. The row click listener reads selectMode when the click happens, then either
 * toggles the selection or starts OfferDetailActivity.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.OfferEntity
import com.norretix.seato.ui.activity.OfferDetailActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import com.norretix.seato.util.RecyclerViewUtil
import kotlinx.android.synthetic.main.listitem_offer.view.*

import java.math.BigDecimal

class OfferAdapter(context: Context, list: List<OfferEntity>) : BaseAdapter<OfferEntity>(context, list) {
    /**
     * Selected offers keyed by id, so two items with the same id share one entry. Other classes
     * can read the map, but only this class can replace it. It is cleared on entering select mode
     * and not on leaving it, so the last selection can still be read after setSelectMode(false).
     */
    var selectedEntities = mutableMapOf<String, OfferEntity>()
        private set
    private var selectMode = false

    // Entering select mode starts with an empty selection
    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        if (this.selectMode) {
            selectedEntities.clear()
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_offer, parent, false))
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position) ?: return

        // Both the visibility and the selected state are reset on every bind, because a recycled
        // view still holds the previous row's check mark.
        itemView.mIvSelected.visibility = if (selectMode) View.VISIBLE else View.GONE
        itemView.mIvSelected.isSelected = selectedEntities.keys.contains(item.id)

        itemView.mTvEndDate.text = item.endAt

        // Only reload the image when the view holds a different one
        if (itemView.mIvImage.getTag(R.id.tag_image) == null || itemView.mIvImage.getTag(R.id.tag_image) != item.image) {
            itemView.mIvImage.setTag(R.id.tag_image, item.image)
            Glide.with(mContext).load(item.image).into(itemView.mIvImage)
        }

        itemView.mTvStart.text = item.startPortName
        itemView.mTvEnd.text = item.endPortName
        itemView.mTvDate.text = "${item.sailDate} ${item.sailWeek}"
        // The total is converted to a double and rounded half-up to two decimals, so "1234.5"
        // shows as "1234.50".
        itemView.mTvTotalMoney.text = BigDecimal(item.totalPriceRMB.toDouble())
            .setScale(2, BigDecimal.ROUND_HALF_UP)
            .toString()

        // The people block shows when either list has entries. Each inner section is then hidden
        // on its own when its list is empty.
        if (item.views.isNotEmpty() || item.likes.isNotEmpty()) {
            itemView.mLayoutPeople.visibility = View.VISIBLE
            if (item.views.isEmpty()) {
                itemView.mLayoutView.visibility = View.GONE
            } else {
                itemView.mLayoutView.visibility = View.VISIBLE
                itemView.mTvView.text = "${item.viewCount}位客户看过"
                // Setup is skipped once the nested list has a layout manager, so it runs only for
                // a row view whose list has not been set up yet.
                if (itemView.mLvView.layoutManager == null) {
                    RecyclerViewUtil.initRecyclerView(
                        itemView.mLvView,
                        LinearLayoutManager.HORIZONTAL,
                        RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.RectProvider {
                            // Every avatar after the first gets a negative left offset of
                            // R.dimen.large, so the avatars overlap. With that dimen at 16px,
                            // position 0 gets 0 and position 3 gets -16.
                            override fun getItemRect(position: Int): Rect {
                                val offset = -itemView.resources.getDimensionPixelOffset(R.dimen.large)
                                return Rect(if (position == 0) 0 else offset, 0, 0, 0)
                            }
                        })
                    )
                }
                // A new adapter is set on every bind, so a recycled row always shows this item's
                // people rather than the previous row's.
                itemView.mLvView.adapter = OfferPeopleAdapter(mContext, item.views)
            }

            if (item.likes.isNotEmpty()) {
                itemView.mLayoutLike.visibility = View.VISIBLE
                if (itemView.mLvLike.layoutManager == null) {
                    RecyclerViewUtil.initRecyclerView(
                        itemView.mLvLike,
                        LinearLayoutManager.HORIZONTAL,
                        RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.RectProvider {
                            override fun getItemRect(position: Int): Rect {
                                val offset = -itemView.resources.getDimensionPixelOffset(R.dimen.large)
                                return Rect(if (position == 0) 0 else offset, 0, 0, 0)
                            }
                        })
                    )
                }
                itemView.mLvLike.adapter = OfferPeopleAdapter(mContext, item.likes)
            } else {
                itemView.mLayoutLike.visibility = View.GONE
            }
        } else {
            itemView.mLayoutPeople.visibility = View.GONE
        }

        // The listener is replaced on each bind and checks selectMode at click time, not at bind
        // time.
        itemView.setOnClickListener {
            if (selectMode) {
                if (selectedEntities.keys.contains(item.id)) {
                    selectedEntities.remove(item.id)
                } else {
                    selectedEntities[item.id] = item
                }
                // Rebinding only this row updates its check mark without redrawing the whole list.
                notifyItemChanged(position)
            } else {
                // The adapter's context must be an AppCompatActivity, or this cast throws.
                OfferDetailActivity.start(mContext as AppCompatActivity, item.id)
            }
        }
    }
}
