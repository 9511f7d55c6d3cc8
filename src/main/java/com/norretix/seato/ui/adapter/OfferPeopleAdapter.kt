/*
 * Binds one avatar image per OfferPeopleEntity. OfferAdapter uses it for its nested views and
 * likes lists and creates a new instance each time it binds a row.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.OfferPeopleEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_offer_people.view.*

class OfferPeopleAdapter(context: Context, list: List<OfferPeopleEntity>) : BaseAdapter<OfferPeopleEntity>(context, list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_offer_people, parent, false))
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position) ?: return

        // Only reload the avatar when the view holds a different one
        if (itemView.mIvImage.getTag(R.id.tag_image) == null || itemView.mIvImage.getTag(R.id.tag_image) != item.viewAvatar) {
            itemView.mIvImage.setTag(R.id.tag_image, item.viewAvatar)
            Glide.with(mContext).load(item.viewAvatar).into(itemView.mIvImage)
        }
    }
}
