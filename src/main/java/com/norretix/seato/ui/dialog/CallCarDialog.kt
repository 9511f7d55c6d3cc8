/*
 * Shows a waiting dialog, which can't be cancelled, while a car is called for one order. onCreate
 * starts CallCarService and a one-second Timer, and each tick goes through a Handler to refresh
 * the clock and advance the progress bar. The dialog listens on the default EventBus from onCreate
 * to onStop. A matching hide event opens the order screens and closes it, and every dismiss stops
 * the timer.
 */
package com.norretix.seato.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import com.norretix.seato.R
import com.norretix.seato.event.CallCarWindowEvent
import com.norretix.seato.service.CallCarService
import com.norretix.seato.ui.activity.containertruck.ContainerTruckMyOrderActivity
import com.norretix.seato.ui.activity.containertruck.ContainerTruckOrderDetailActivity
import com.norretix.seato.util.DensityUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.dialog_call_car.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Random
import java.util.Timer
import java.util.TimerTask

class CallCarDialog(private val mContext: Context, private val orderId: String, private val listener: CallCarListener) : Dialog(mContext, R.style.dialog) {

    /**
     * Under 60 it shows the raw seconds. Otherwise it shows whole minutes by integer division, so
     * 250 becomes 4 and the remainder is dropped.
     */
    private fun formatEstimatedTime(time: Int): String {
        val sb = StringBuilder()

        if (time < 60) {
            sb.append("预计")
            sb.append(time)
            sb.append('秒')
        } else {
            val min = time / 60
            sb.append("预计")
            sb.append(min)
            sb.append("分钟")
        }

        return sb.toString()
    }

    private var progress = 0
    private var timer: Timer? = null

    /**
     * This runs on the thread that built the dialog, so the timer thread never touches views. Each
     * tick adds one to progress until it reaches the bar's max, and then it stops the timer.
     */
    private val handler = Handler(Handler.Callback {

        mTvTime.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()).toString()

        if (progress < mPbProgress.max) {
            progress++
            mPbProgress.progress = progress
        } else {
            cancelTimer()
        }

        return@Callback false
    })

    private fun startTimer() {
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                handler.sendEmptyMessage(0)
            }
        }, 1000, 1000)
    }

    /**
     * The null check lets this run once from the handler when the bar is full and again from the
     * dismiss listener.
     */
    private fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()
        }
        timer = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallCarWindow(event: CallCarWindowEvent) {

        // It acts only on a hide event that carries this dialog's orderId. mContext must be an
        // Activity, or the cast below throws.
        if (!event.isShow && orderId == event.orderId) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.call_the_car))

            // The order list sits under the detail screen, which gets orderId, so pressing back
            // from the detail screen returns to the list.
            mContext.startActivities(arrayOf(
                    Intent(mContext, ContainerTruckMyOrderActivity::class.java),
                    Intent(mContext, ContainerTruckOrderDetailActivity::class.java).apply { putExtra("orderId", orderId) }
            ))

            (mContext as Activity).finishAffinity()

            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_call_car)

        val lp = window!!.attributes
        lp.width = context.resources.displayMetrics.widthPixels - DensityUtil.dp2px(context, 80f)
        window!!.attributes = lp

        setCanceledOnTouchOutside(false)
        setCancelable(false)

        EventBus.getDefault().register(this)

        //取消
        mBtnCancel.setOnClickListener {
            // Dismissing first runs the dismiss listener, which stops the timer before the
            // callback runs.
            dismiss()
            listener.onCancel()
        }

        //确认
        mBtnConfirm.setOnClickListener {
            dismiss()
            listener.onConfirm()
        }

        setOnDismissListener { cancelTimer() }

        // 随机数
        val random = (Random().nextFloat() * 200).toInt() + 180

        //当前时间
        mTvTime.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()).toString()

        //进度条
        mPbProgress.max = random
        // The max set above is between 180 and 379, because nextFloat is below 1. At one tick per
        // second, a max of 250 fills the bar in about 250 seconds while the label reads 4 minutes.
        mPbProgress.progress = 0

        //预计多久
        mTvEstimatedTime.text = formatEstimatedTime(random)

        mVWaveView.setCoreRadius(DensityUtil.dp2px(context, 20f))
        mVWaveView.setMaxWidth(DensityUtil.dp2px(context, 80f))
        mVWaveView.setColor(ContextCompat.getColor(context, R.color.blue))
        mVWaveView.setCoreColor(ContextCompat.getColor(context, R.color.blue))
        mVWaveView.setDiffuseWidth(2)
        mVWaveView.setDiffuseSpeed(1)
        mVWaveView.setCount(4)
        mVWaveView.start()

        CallCarService.start(context, orderId)

        startTimer()
    }

    override fun onStop() {
        super.onStop()

        // This balances the register call in onCreate, so events stop arriving once the dialog
        // stops.
        EventBus.getDefault().unregister(this)
    }

    interface CallCarListener {
        fun onConfirm()

        fun onCancel()
    }
}
