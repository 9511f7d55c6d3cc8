/*
 * Bottom sheet with two share targets. Tapping either layout dismisses the sheet and then reports
 * index 0 or 1 to the listener. No cancel view is wired, and outside-touch closing is never set,
 * so that behaviour comes from the dialog style.
 */
package com.norretix.seato.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import com.norretix.seato.R
import com.norretix.seato.util.DensityUtil

class ShareDialog(private val mContext: Context, private val listener: OnShareTargetListener) : Dialog(mContext, R.style.dialog) {

    interface OnShareTargetListener {
        fun onShareTargetSelected(target: Int) // 0: mLayoutWx, 1: mLayoutWxLine
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down)

        val lp = window!!.attributes
        // The width rule matches the photo sheet: screen width minus dp2px(20f).
        lp.width = context.resources.displayMetrics.widthPixels - DensityUtil.dp2px(mContext, 20f)
        window.attributes = lp

        // As in the photo sheet, the sheet is dismissed before the listener receives the target
        // index.
        findViewById<LinearLayout>(R.id.mLayoutWx).setOnClickListener {
            dismiss()
            listener.onShareTargetSelected(0)
        }
        findViewById<LinearLayout>(R.id.mLayoutWxLine).setOnClickListener {
            dismiss()
            listener.onShareTargetSelected(1)
        }
    }
}
