/*
 * Binds each discount entity into a list row that shows the route image, ports, sailing date and
 * an action button whose label, colour and enabled state come from the entity's sale window and
 * remaining count. A button tap outside the window attaches a fresh callback to the fragment's
 * follow presenter and then calls addFollow. That callback drives the loading dialog and toasts,
 * and marks the entity as collected so the row rebinds as followed. Inside the window the tap logs
 * the action and opens the booking screen, as does a tap anywhere on the row.
 */
package com.norretix.seato.ui.adapter.shippingspace

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DiscountEntity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceOnlineActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import com.norretix.seato.ui.dialog.LoadingDialog
import com.norretix.seato.ui.fragment.home.ShippingSpaceFragment
import com.norretix.seato.util.TimeUtils
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.listitem_shipping_space_more_discount.view.*

/**
 * Description: 船期推荐全部折扣
 */
class ShippingSpaceMoreDiscountAdapter(context: Context, private val fragment: ShippingSpaceFragment,
                                       private val dialog: LoadingDialog, list: List<DiscountEntity>?) : BaseAdapter<DiscountEntity>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_shipping_space_more_discount, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).itemView.apply {
            getItem(position)?.run {
                // The image URL is stored as a view tag so that a rebind with the same URL skips a
                // Glide load; the rebind after a follow succeeds, via notifyItemChanged, therefore
                // keeps the current bitmap instead of reloading it.
                val tag = mIvImage.getTag(R.id.tag_image)
                if (tag == null || tag != image) {
                    mIvImage.setTag(R.id.tag_image, image)
                    Glide.with(mContext).asBitmap().load(image).into(mIvImage)
                }
                mTvStart.text = startPortName
                mTvEnd.text = endPortName
                mTvDate.text = "$sailDate $sailWeek"

                // The booking window is startAt <= currentAt < endAt; for example, with endAt 100,
                // currentAt 99 is inside (99 - 1 = 98 is not below 99) and currentAt 100 is
                // outside (99 < 100), so 100 counts as ended.
                if (startAt > currentAt || endAt - 1 < currentAt) {
                    // 未开始抢舱或抢舱已结束
                    mVShadow.visibility = View.VISIBLE
                    mBtnOperation.text = mContext.getString(if (isCollect == 1) R.string.followd else R.string.follow)
                    mBtnOperation.setBackgroundResource(R.drawable.btn_orange_transparent)
                    mBtnOperation.isEnabled = true
                    // The countdown shows startAt - currentAt, both taken from the entity at bind
                    // time, and only while the sale has not started.
                    mTvCountDown.text = "${mContext.getString(R.string.count_down)}  ${TimeUtils.formatCountDown(startAt - currentAt)}"
                    // After the window has ended the countdown is hidden, because startAt -
                    // currentAt would be zero or negative.
                    mTvCountDown.visibility = if (startAt > currentAt) View.VISIBLE else View.GONE
                } else {
                    // A window that is open but has no remaining count gets a disabled gray
                    // button, so no click listener can fire for it.
                    if (restNumber == 0) {
                        // 抢舱开始已结束
                        mVShadow.visibility = View.VISIBLE
                        mBtnOperation.text = mContext.getString(R.string.grab_empty)
                        mBtnOperation.setBackgroundResource(R.drawable.btn_gray_transparent)
                        mBtnOperation.isEnabled = false
                    } else {
                        // 抢舱开始
                        mVShadow.visibility = View.GONE
                        mBtnOperation.text = mContext.getString(R.string.reserve)
                        mBtnOperation.setBackgroundResource(R.drawable.btn_blue_transparent)
                        mBtnOperation.isEnabled = true
                    }
                    mTvCountDown.visibility = View.GONE
                }

                mBtnOperation.setOnClickListener {
                    // The same window test as at bind time is repeated on the entity's stored
                    // times, so the action matches the label the button was given.
                    if (startAt > currentAt || endAt - 1 < currentAt) {
                        // 关注
                        fragment.logPresenter.addLog("attention/shipping", "$startPortName-$endPortName")
                        // A new callback object is attached on every tap; it captures this row's
                        // entity and position so its results update the right item.
                        fragment.followPresenter.attachView(object : UserContract.AddFollowView {
                            override fun showLoading() {
                                dialog.show()
                            }

                            override fun hideLoading() {
                                dialog.dismiss()
                            }

                            override fun showError(msg: String, code: Int) {
                                ToastUtil.showToast(mContext, msg)
                            }

                            // The success path sets isCollect and asks for a rebind of only this
                            // row, which switches the label to the followed text.
                            override fun onSuccess(result: HttpResultEntity<String>) {
                                ToastUtil.showToast(mContext, mContext.getString(R.string.add_follow_success))
                                isCollect = 1
                                notifyItemChanged(position)
                            }

                            override fun onFailure(result: HttpResultEntity<String>) {
                                ToastUtil.showToast(mContext, result.msg)
                                // 已关注
                                if (result.code == 30001) {
                                    isCollect = 1
                                    notifyItemChanged(position)
                                }
                            }
                        })
                        fragment.followPresenter.addFollow(id, 1)
                    } else {
                        // 订舱
                        fragment.logPresenter.addLog("book/shipping", "$startPortName-$endPortName")
                        // The cast requires the adapter's context to be an AppCompatActivity,
                        // otherwise it throws ClassCastException.
                        ShippingSpaceOnlineActivity.start(mContext as AppCompatActivity, id)
                    }
                }
                // A tap on the whole row opens the booking screen whatever the sale window or
                // remaining count.
                setOnClickListener {
                    ShippingSpaceOnlineActivity.start(mContext as AppCompatActivity, id)
                }
            }
        }
    }
}
