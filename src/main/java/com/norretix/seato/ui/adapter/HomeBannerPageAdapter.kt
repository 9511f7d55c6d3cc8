/*
 * Builds full-size image pages for a banner ViewPager: each page loads its banner picture with
 * Glide and, when tapped, opens a screen chosen by the banner's type. With two or more banners the
 * pager reports a huge count and folds every position back onto the list by modulo, so swiping
 * appears endless. Pages are added to the container in instantiateItem and removed in destroyItem,
 * and the returned ImageView serves as its own page key.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.mvp.model.entity.BannerEntity
import com.norretix.seato.ui.activity.WebActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckPreferentialDetailActivity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceOnlineActivity

/**
 * 首页banner pageAdapter
 */
class HomeBannerPageAdapter(private val context: Context, private val banners: List<BannerEntity>) : PagerAdapter() {
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The page object returned by instantiateItem is the view itself, so identity comparison
        // is enough.
        return view == obj
    }

    override fun getCount(): Int {
        // Zero or one banner uses the real size, so a single banner cannot be swiped; for example,
        // three banners report Integer.MAX_VALUE.
        return when (banners.size) {
            0, 1 -> banners.size
            else -> Integer.MAX_VALUE
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        // Maps the virtual position onto the list; with three banners, position 7 gives 7 % 3 = 1.
        // It is never reached with an empty list, because the count is 0.
        val entity = banners[position % banners.size]
        Glide.with(context).load(entity.image).into(imageView)
        imageView.setOnClickListener {
            // The context must be an AppCompatActivity for these casts; types other than 2 to 5
            // make the tap do nothing.
            when (entity.type) {
                2 -> WebActivity.launch(context as AppCompatActivity, entity.url)
                3 -> WebActivity.launch(context as AppCompatActivity, HttpManager.getInstance().getArticleUrl(entity.relationId))
                4 -> ShippingSpaceOnlineActivity.start(context as AppCompatActivity, entity.relationId)
                5 -> ContainerTruckPreferentialDetailActivity.start(context as AppCompatActivity, entity.relationId)
            }
        }
        val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container.addView(imageView, params)
        return imageView
    }
}
