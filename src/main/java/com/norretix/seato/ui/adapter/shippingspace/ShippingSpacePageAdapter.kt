/*
 * Shows shipping-space offers in a ViewPager that loops endlessly when there are two or more
 * offers, building each page's view from the offer at that position modulo the list size. Each
 * page shows the route, sailing date, a countdown or in-progress label, the remaining TEU, and one
 * action button. The button's state depends on whether the stored current time lies inside the
 * booking window [startAt, endAt). Outside the window, a click logs the event and asks the
 * fragment's follow presenter to follow the offer. Inside the window, a click logs the event and
 * opens the booking screen.
 */
package com.norretix.seato.ui.adapter.shippingspace

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DiscountEntity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceOnlineActivity
import com.norretix.seato.ui.dialog.LoadingDialog
import com.norretix.seato.ui.fragment.home.ShippingSpaceFragment
import com.norretix.seato.util.ToastUtil
import com.norretix.seato.util.TimeUtils
import kotlinx.android.synthetic.main.pageitem_shipping_space.view.*

class ShippingSpacePageAdapter(private val context: Context, private val fragment: ShippingSpaceFragment,
                               private val dialog: LoadingDialog, private val banners: List<DiscountEntity>) : PagerAdapter(){
    //判断View是否与该对象对应
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The page view itself is returned from instantiateItem as the key, so a reference
        // comparison is enough.
        return view == obj
    }

    //页面数量，多于一张时返回最大值以便循环滑动
    override fun getCount(): Int {
        if (banners.size == 0 || banners.size == 1) return banners.size
        // With a huge count, the pages are mapped back to real offers by the modulo in
        // instantiateItem.
        return Integer.MAX_VALUE
    }

    //销毁当前的View
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The key is the inflated page view, so it can be removed directly.
        container.removeView(obj as View)
    }

    //返回POSITION_NONE，刷新数据时重新创建页面
    override fun getItemPosition(obj: Any) = PagerAdapter.POSITION_NONE

    //将需要展示的view加入到viewgroup中
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.pageitem_shipping_space,null)
        // For example, with 3 offers, position 7 uses index 7 % 3 = 1; the list must not be empty,
        // which getCount guarantees by returning 0.
        val entity = banners[position % banners.size]
        Glide.with(context).load(entity.image).into(view.mIvImage)
        view.mTvStart.text = entity.startPortName
        view.mTvEnd.text = entity.endPortName
        view.mTvDate.text = "${entity.sailDate} ${entity.sailWeek}"
        // The page is outside the window when currentAt < startAt or currentAt >= endAt; for
        // example, with startAt 1000, endAt 2000 and currentAt 1500, it shows the in-progress text
        // instead of a countdown.
        if (entity.startAt > entity.currentAt || (entity.endAt - 1) < entity.currentAt)  view.mTvCountDown.text = TimeUtils.formatCountDown(entity.startAt - entity.currentAt)
        else view.mTvCountDown.text = context.getString(R.string.have_in_hand)
        view.mTvRemaining.text = "${entity.restNumber}TEU"
        //不在抢舱时间内：关注；抢舱进行中：抢舱
        if (entity.startAt > entity.currentAt || (entity.endAt - 1) < entity.currentAt){
            view.mBtnOperation.setBackgroundResource(R.drawable.btn_orange_gradual)
            view.mBtnOperation.isEnabled = true
            view.mBtnOperation.text = context.getString(if (entity.isCollect == 1) R.string.followd else R.string.follow)
        }else if (entity.restNumber == 0) {
            view.mBtnOperation.text = context.getString(R.string.grab_empty)
            view.mBtnOperation.setBackgroundResource(R.drawable.btn_gray)
            view.mBtnOperation.isEnabled = false
        } else {
            view.mBtnOperation.text = context.getString(R.string.grab_at_once)
            view.mBtnOperation.setBackgroundResource(R.drawable.btn_orange_gradual)
            view.mBtnOperation.isEnabled = true
        }
        view.mBtnOperation.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The click repeats the test using the entity's stored currentAt, not the live
                // clock, so it acts on the state the page was built with.
                if (entity.startAt > entity.currentAt || (entity.endAt - 1) < entity.currentAt){
                    fragment.logPresenter.addLog("attention/shipping","${entity.startPortName}-${entity.endPortName}")
                    // The callbacks capture this page's entity and view, so the result updates
                    // only the clicked page.
                    fragment.followPresenter.attachView(object : UserContract.AddFollowView {
                        override fun showLoading() {
                            dialog.show()
                        }

                        override fun onSuccess(result: HttpResultEntity<String>) {
                            ToastUtil.showToast(context,context.getString(R.string.add_follow_success))
                            entity.isCollect = 1
                            view.mBtnOperation.text = context.getString(R.string.followd)
                        }

                        override fun showError(msg: String, errorCode: Int) {
                            ToastUtil.showToast(context, msg)
                        }

                        override fun hideLoading() {
                           dialog.dismiss()
                        }

                        override fun onFailure(result: HttpResultEntity<String>) {
                            ToastUtil.showToast(context,result.msg)
                            // Failure code 30001 is treated like success: the offer and its button
                            // are marked as followed.
                            if (result.code == 30001){
                                entity.isCollect = 1
                                view.mBtnOperation.text = context.getString(R.string.followd)
                            }
                        }
                    })
                    fragment.followPresenter.addFollow(entity.id, 1)
                }else {
                    fragment.logPresenter.addLog("grab/shipping","${entity.startPortName}-${entity.endPortName}")
                    // The context must be an AppCompatActivity, or this cast throws.
                    ShippingSpaceOnlineActivity.start((context as AppCompatActivity),entity.id)
                }
            }
        })
        // The page fills the pager in both directions.
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return view
    }

}
