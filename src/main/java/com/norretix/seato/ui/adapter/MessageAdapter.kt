/*
 * Binds MessageEntity rows, showing an unread marker, the type name, the time and a content line.
 * In that line the appended relationName is coloured blue and clickable, and a tap opens an order,
 * wallet or truck-status screen chosen by the message type. The click works only because the
 * TextView gets LinkMovementMethod at the end of the bind.
 */
package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.MessageEntity
import com.norretix.seato.ui.activity.WalletActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckOrderDetailActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckStatusActivity
import com.norretix.seato.ui.activity.shippingspace.ShippingSpaceOrderDetailActivity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_message.view.*

class MessageAdapter(context: Context, list: MutableList<MessageEntity>?) : BaseAdapter<MessageEntity>(context, list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_message, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = (holder as ItemViewHolder).itemView
        val entity = getItem(position) ?: return

        // Only isRead == 1 hides the unread marker; any other value shows it.
        view.mVNoRead.visibility = when (entity.isRead) {
            1 -> View.GONE
            else -> View.VISIBLE
        }
        view.mTvName.text = entity.typeName
        view.mTvTime.text = entity.createAt

        //setSpan的时候，要求设置4个参数
        val text = entity.content + entity.relationName
        val spannable = SpannableString(text)
        //第一个参数是前景色，第二个参数是需要改变颜色的开始坐标，第三个参数是需要改变颜色的结束坐标
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.blue)), entity.content.length, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The clickable span covers the same range as the colour span, so only the blue relation
        // name reacts to taps.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                when (entity.type) {
                    // Types 10, 13, 14 and any value not listed here leave the tap without effect.
                    // Every branch casts mContext to AppCompatActivity.
                    1, 2, 3 ,4, 5, 7 -> ShippingSpaceOrderDetailActivity.startActivity(mContext as AppCompatActivity, entity.relationId)
                    6, 8 -> WalletActivity.start(mContext as AppCompatActivity)
                    9,11 -> ContainerTruckStatusActivity.start(mContext as AppCompatActivity,entity.relationId)
                    12,15-> ContainerTruckOrderDetailActivity.start(mContext as AppCompatActivity,entity.relationId)
                }
            }
        }, entity.content.length, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.mTvContent.text = spannable
        // ClickableSpan draws its text in the link colour, so the link colour is also set to blue
        // to match.
        view.mTvContent.setLinkTextColor(ContextCompat.getColor(mContext, R.color.blue))
        // A transparent highlight stops a pressed span from showing a coloured selection
        // background.
        view.mTvContent.highlightColor = ContextCompat.getColor(mContext, R.color.transparent)
        //不添加这句话会造成点击事件无效的后果
        view.mTvContent.movementMethod = LinkMovementMethod.getInstance()
    }
}
