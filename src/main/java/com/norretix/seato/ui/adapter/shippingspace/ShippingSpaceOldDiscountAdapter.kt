/*
 * Shows discounted shipping routes, each row with an image, ports, sail date and a follow button.
 * A tap on the row opens the online booking screen with the entity id. A tap on the button borrows
 * the fragment's followPresenter and the shared loading dialog, both passed in at construction. It
 * first attaches a callback view tied to that row, then calls addFollow. That order lets the
 * request's loading, success and failure callbacks reach the right entity and position. On success
 * the entity is marked followed in place and the row is redrawn.
 */
package com.norretix.seato.ui.adapter.shippingspace

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norretix.seato.R
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DiscountEntity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceOnlineActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import com.norretix.seato.ui.dialog.LoadingDialog
import com.norretix.seato.ui.fragment.home.ShippingSpaceFragment
import com.norretix.seato.util.ToastUtil

class ShippingSpaceOldDiscountAdapter(context: Context, private var fragment: ShippingSpaceFragment, private var dialog: LoadingDialog, list: MutableList<DiscountEntity>?): BaseAdapter<DiscountEntity>(context, list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_shipping_space_old_discount, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as ItemViewHolder
        val entity = getItem(position)
        entity?.let {
            // The image tag holds the last loaded URL, so a rebind with the same image does not
            // start a new Glide load.
            val image = mHolder.itemView.findViewById<ImageView>(R.id.mIvImage).getTag(R.id.tag_image)
            if (image == null || image != it.image) {
                mHolder.itemView.findViewById<ImageView>(R.id.mIvImage).setTag(R.id.tag_image, it.image)
                Glide.with(mContext).load(it.image).into(mHolder.itemView.findViewById<ImageView>(R.id.mIvImage))
            }
            mHolder.itemView.findViewById<TextView>(R.id.mTvStart).text = it.startPortName
            mHolder.itemView.findViewById<TextView>(R.id.mTvEnd).text = it.endPortName
            mHolder.itemView.findViewById<TextView>(R.id.mTvDate).text = "${it.sailDate} ${it.sailWeek}"
            // An isCollect of 1 shows the followed label, and every other value shows the follow
            // label.
            mHolder.itemView.findViewById<Button>(R.id.mBtnFollow).text = if (it.isCollect == 1) mContext.getString(R.string.followd) else mContext.getString(R.string.follow)
            mHolder.itemView.findViewById<Button>(R.id.mBtnFollow).setOnClickListener { _ ->
                fragment.followPresenter.attachView(object : UserContract.AddFollowView {
                    override fun showLoading() {
                        dialog.show()
                    }

                    override fun onSuccess(result: HttpResultEntity<String>) {
                        ToastUtil.showToast(mContext, mContext.getString(R.string.add_follow_success))
                        // Changing the entity in place and calling notifyItemChanged re-runs
                        // onBindViewHolder, which turns the button label into the followed text.
                        it.isCollect = 1
                        notifyItemChanged(position)
                    }

                    override fun showError(msg: String, code: Int) {
                        ToastUtil.showToast(mContext, msg)
                    }

                    override fun hideLoading() {
                        dialog.dismiss()
                    }

                    override fun onFailure(result: HttpResultEntity<String>) {
                        ToastUtil.showToast(mContext, result.msg)
                        // Code 30001 still marks the item as followed
                        if (result.code == 30001) {
                            it.isCollect = 1
                            notifyItemChanged(position)
                        }
                    }

                })
                // This must follow attachView, so the presenter reports to the view built for this
                // row.
                fragment.followPresenter.addFollow(it.id, 1)
            }
            // A tap on the row opens the online screen, and mContext must be an AppCompatActivity
            // for the cast.
            mHolder.itemView.setOnClickListener { _ ->
                ShippingSpaceOnlineActivity.start(mContext as AppCompatActivity, it.id)
            }
        }
    }
}
