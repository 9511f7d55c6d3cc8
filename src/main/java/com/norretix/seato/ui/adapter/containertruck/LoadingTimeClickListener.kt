package com.norretix.seato.ui.adapter.containertruck

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.jzxiang.pickerview.TimePickerDialog
import com.jzxiang.pickerview.c.a
import com.jzxiang.pickerview.data.Type
import com.norretix.seato.R
import com.norretix.seato.ui.activity.containertruck.ContainerTruckLoadingTimeActivity
import java.text.SimpleDateFormat

/**
 * Opens a date-time picker for one row. The chosen time is kept only in the row's mTvLoadingTime
 * tag, in milliseconds, and the entity is left unchanged.
 */
class LoadingTimeClickListener(private val itemView: View, private val adapter: ContainerTruckLoadingTimeAdapter, private val position: Int) : View.OnClickListener {

    /**
     * 装车时间选择器
     */
    override fun onClick(v: View?) {
        // now is both the earliest selectable time and the default. The upper bound is 365 ×
        // 86400000 = 31536000000 ms.
        val now = System.currentTimeMillis()
        // A null tag means no loading time has been set or picked yet, so the picker starts at
        // now.
        val current = if (itemView.findViewById<TextView>(R.id.mTvLoadingTime).tag == null) now else itemView.findViewById<TextView>(R.id.mTvLoadingTime).tag.toString().toLong()
        // selectable range: from now to one year (365 days) later
        TimePickerDialog.a()
                .a(adapter.contextOf().getString(R.string.cancel))
                .c(adapter.contextOf().getString(R.string.choose_time))
                .b(adapter.contextOf().getString(R.string.confirm))
                .d(adapter.contextOf().getString(R.string.dialog_year))
                .e(adapter.contextOf().getString(R.string.dialog_month))
                .f(adapter.contextOf().getString(R.string.dialog_day))
                .g(adapter.contextOf().getString(R.string.dialog_hour))
                .h(adapter.contextOf().getString(R.string.dialog_minute))
                .a(now)
                .b(now + 31536000000L)
                .c(current)
                .a(ContextCompat.getColor(adapter.contextOf(), R.color.orange))
                .a(Type.ALL)
                .a(true)
                .b(ContextCompat.getColor(adapter.contextOf(), R.color.color_B2B2B2))
                .c(ContextCompat.getColor(adapter.contextOf(), R.color.orange))
                .d(14)
                .a(object : a {
                    override fun a(pickerDialog: TimePickerDialog, millis: Long) {
                        // The tag is stored in milliseconds, so reopening the picker starts at
                        // this choice. The format matches the one used at bind.
                        itemView.findViewById<TextView>(R.id.mTvLoadingTime).tag = millis
                        itemView.findViewById<TextView>(R.id.mTvLoadingTime).text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(millis).toString()
                    }
                })
                .a()
                .show((adapter.contextOf() as ContainerTruckLoadingTimeActivity).supportFragmentManager, "dialog")
    }
}
