/*
 * Binds CircleEntity items to RecyclerView rows, using BaseAdapter's mContext and getItem. Each
 * row shows an optional image, the title and the creation date. The image width is the screen
 * width minus 40dp, and its height keeps a 1005:360 ratio. Tapping a row opens a screen chosen by
 * the entity type, with the same mapping as the home banner pages.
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
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.mvp.model.entity.CircleEntity
import com.norretix.seato.ui.activity.WebActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckPreferentialDetailActivity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceOnlineActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import com.norretix.seato.util.DensityUtil
import kotlinx.android.synthetic.main.listitem_home_circle.view.*

/**
 * 首页圈子
 */
class HomeCircleAdapter(context: Context, list: MutableList<CircleEntity>?) : BaseAdapter<CircleEntity>(context, list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_home_circle, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = (holder as ItemViewHolder).itemView
        // A null item leaves the recycled row showing whatever it was last bound to.
        val entity = getItem(position) ?: return
        // A null or blank image URL hides the image view, so the row shrinks to the text only.
        if (entity.image.isNullOrBlank()) {
            view.mIvCircleImage.visibility = View.GONE
        } else {
            view.mIvCircleImage.visibility = View.VISIBLE
            val width = DensityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext, 40.0f)
            view.mIvCircleImage.layoutParams.width = width
            view.mIvCircleImage.layoutParams.height = (width * 360F / 1005F).toInt()
            // Setting the mutated params back makes the view request a new layout, so the new
            // width and height take effect.
            view.mIvCircleImage.layoutParams = view.mIvCircleImage.layoutParams
            // The tag records the URL last loaded into this recycled view, so rebinding the same
            // URL skips a second Glide load.
            val tag = view.mIvCircleImage.getTag(R.id.tag_image)
            if (tag != null && tag == entity.image) {
                // 不处理
            } else {
                view.mIvCircleImage.setTag(R.id.tag_image, entity.image)
                Glide.with(mContext).load(entity.image).into(view.mIvCircleImage)
            }
        }
        view.mTvCircleTitle.text = entity.name
        view.mTvCircleDate.text = entity.createdAt
        // A new listener is set on each bind, so a recycled row always routes using its current
        // entity. Types other than 2 to 5 do nothing.
        view.setOnClickListener {
            when (entity.type) {
                2 -> WebActivity.launch(mContext as AppCompatActivity, entity.url)
                3 -> WebActivity.launch(mContext as AppCompatActivity, HttpManager.getInstance().getArticleUrl(entity.relationId))
                4 -> ShippingSpaceOnlineActivity.start(mContext as AppCompatActivity, entity.relationId)
                5 -> ContainerTruckPreferentialDetailActivity.start(mContext as AppCompatActivity, entity.relationId)
            }
        }
    }
}
