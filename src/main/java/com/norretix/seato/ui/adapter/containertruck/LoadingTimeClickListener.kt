/*
 * Opens a date and time picker for a truck row's loading time. It starts from the time stored in
 * the mTvLoadingTime tag, or from now when no tag is set. Choices are limited to the window from
 * now to 31536000000 ms later, which is 365 × 86400000. On confirm, the chosen milliseconds go
 * back into the same tag and the text is formatted as "yyyy-MM-dd HH:mm", which matches how the
 * adapter writes them on bind. The adapter's context must be a ContainerTruckLoadingTimeActivity,
 * because the dialog is shown through its fragment manager.
 */
package com.norretix.seato.ui.adapter.containertruck

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.jzxiang.pickerview.TimePickerDialog
import com.jzxiang.pickerview.listener.OnDateSetListener
import com.jzxiang.pickerview.data.Type
import com.norretix.seato.R
import com.norretix.seato.ui.activity.containertruck.ContainerTruckLoadingTimeActivity
import java.text.SimpleDateFormat

class LoadingTimeClickListener(private val itemView: View, private val adapter: ContainerTruckLoadingTimeAdapter, private val position: Int) : View.OnClickListener {

    /**
     * 装车时间选择器
     */
    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        // The tag holds milliseconds, either from the adapter (seconds × 1000) or from an earlier
        // confirm, and it is parsed through its string form.
        val current = if (itemView.findViewById<TextView>(R.id.mTvLoadingTime).tag == null) now else itemView.findViewById<TextView>(R.id.mTvLoadingTime).tag.toString().toLong()
        // selectable range: from now to one year (365 days) later
        TimePickerDialog.Builder()
                .setCancelStringId(adapter.contextOf().getString(R.string.cancel))
                .setTitleStringId(adapter.contextOf().getString(R.string.choose_time))
                .setSureStringId(adapter.contextOf().getString(R.string.confirm))
                .setYearText(adapter.contextOf().getString(R.string.dialog_year))
                .setMonthText(adapter.contextOf().getString(R.string.dialog_month))
                .setDayText(adapter.contextOf().getString(R.string.dialog_day))
                .setHourText(adapter.contextOf().getString(R.string.dialog_hour))
                .setMinuteText(adapter.contextOf().getString(R.string.dialog_minute))
                .setMinMillseconds(now)
                .setMaxMillseconds(now + 31536000000L)
                .setCurrentMillseconds(current)
                .setThemeColor(ContextCompat.getColor(adapter.contextOf(), R.color.orange))
                .setType(Type.ALL)
                .setCyclic(true)
                .setWheelItemTextNormalColor(ContextCompat.getColor(adapter.contextOf(), R.color.color_B2B2B2))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(adapter.contextOf(), R.color.orange))
                .setWheelItemTextSize(14)
                .setCallBack(object : OnDateSetListener {
                    override fun onDateSet(pickerDialog: TimePickerDialog, millis: Long) {
                        // Writing the tag here means that reopening the picker starts from the
                        // newly chosen time.
                        itemView.findViewById<TextView>(R.id.mTvLoadingTime).tag = millis
                        itemView.findViewById<TextView>(R.id.mTvLoadingTime).text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(millis).toString()
                    }
                })
                .build()
                .show((adapter.contextOf() as ContainerTruckLoadingTimeActivity).supportFragmentManager, "dialog")
    }
}
