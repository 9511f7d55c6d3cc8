package com.norretix.seato.ui.adapter.containertruck

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norretix.seato.R

class MiddleClickListener(private val itemView: View, private val adapter: ContainerTruckLoadingTimeAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        // Box place code 2 belongs to mTvMiddle, and only that button is coloured orange.
        itemView.findViewById<LinearLayout>(R.id.mLayoutBoxPlace).tag = 2
        itemView.findViewById<TextView>(R.id.mTvUnlimited).setBackgroundColor(ContextCompat.getColor(adapter.contextOf(), R.color.color_CCCCCC))
        itemView.findViewById<TextView>(R.id.mTvFront).setBackgroundColor(ContextCompat.getColor(adapter.contextOf(), R.color.color_CCCCCC))
        itemView.findViewById<TextView>(R.id.mTvMiddle).setBackgroundColor(ContextCompat.getColor(adapter.contextOf(), R.color.orange))
        itemView.findViewById<TextView>(R.id.mTvAfter).setBackgroundColor(ContextCompat.getColor(adapter.contextOf(), R.color.color_CCCCCC))
    }
}
