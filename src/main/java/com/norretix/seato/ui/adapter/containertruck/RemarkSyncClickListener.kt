/*
 * Copies the trimmed remark of the tapped row into the remark field of each row view currently
 * held by the RecyclerView, then shows a toast.
 */
package com.norretix.seato.ui.adapter.containertruck

import android.view.View
import android.widget.EditText
import com.norretix.seato.R
import com.norretix.seato.util.ToastUtil

class RemarkSyncClickListener(private val itemView: View, private val adapter: ContainerTruckLoadingTimeAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val remark = itemView.findViewById<EditText>(R.id.mEtRemark).text.toString().trim()
        // This goes through child views, not adapter items, so it reaches only rows that exist as
        // views at tap time.
        for (i in 0 until adapter.displayOf().childCount) {
            adapter.displayOf().getChildAt(i).findViewById<EditText>(R.id.mEtRemark).setText(remark)
        }
        ToastUtil.showToast(adapter.contextOf(), "一键备注成功")
    }
}
