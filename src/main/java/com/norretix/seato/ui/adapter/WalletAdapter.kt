package com.norretix.seato.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.BalanceRecordEntity
import com.norretix.seato.ui.adapter.base.BaseAdapter
import kotlinx.android.synthetic.main.listitem_wallet.view.*

class WalletAdapter(context: Context, list: MutableList<BalanceRecordEntity>) : BaseAdapter<BalanceRecordEntity>(context,list) {

    // Fills one balance record row from its flags. A type of 3 makes the name badge green before
    // plus is checked. Otherwise a plus of 1 gives blue and any other value gives orange.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position)
        if(null!=item){
            itemView.mTvTime.text = item.finishAt
            itemView.mTvName.text = item.name
            itemView.mTvName.setBackgroundResource(if(item.type==3){
                R.drawable.bg_wallet_green
            }else if(item.plus==1){
                R.drawable.bg_wallet_blue
            }else{
                R.drawable.bg_wallet_orange
            })
            // The remark line is hidden when the remark is null or blank. Its text is still set,
            // so a recycled row never keeps an old remark.
            itemView.mTvContent.visibility = if(item.remark.isNullOrBlank()){
                View.GONE
            }else{
                View.VISIBLE
            }
            itemView.mTvContent.text = item.remark
            // Status 2, the success case below, hides the status block, so only pending (1) and
            // failure (any other value) ever show their label.
            itemView.mLayoutStatus.visibility = if(item.status==2){
                View.GONE
            }else{
                View.VISIBLE
            }
            itemView.mTvStatus.text = mContext.getString(when(item.status){
                1->R.string.records_of_consumption_status_pending
                2->R.string.records_of_consumption_status_success
                else->R.string.records_of_consumption_status_fail
            })
            // A plus of 1 means money coming in, so money "20" shows as "+20" in blue. Any other
            // plus value shows "-20" in red.
            itemView.mTvMoney.text = "${if(item.plus==1) "+" else "-"}${item.money}"
            itemView.mTvMoney.setTextColor(ContextCompat.getColor(mContext,if(item.plus==1) R.color.blue else R.color.red))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is inflated against the parent for layout params but not attached, because the
        // RecyclerView adds it.
        return ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_wallet,parent,false))
    }
}
