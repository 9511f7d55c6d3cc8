/*
 * Shows a dialog that ignores outside touches and closes from its close icon. Its button opens
 * HttpManager's event URL in WebActivity.
 */
package com.norretix.seato.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.norretix.seato.R
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.ui.activity.WebActivity
import com.norretix.seato.util.DensityUtil
import kotlinx.android.synthetic.main.dialog_new_year_red_package.*

class NewYearRedPacketDialog(context: Context) : Dialog(context, R.style.dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_year_red_package)

        var lp = window!!.attributes
        lp.width = context.resources.displayMetrics.widthPixels - DensityUtil.dp2px(context, 80f)
        window!!.attributes = lp

        setCanceledOnTouchOutside(false)

        mIvClose.setOnClickListener { dismiss() }

        // The web screen is launched with the dialog's context, and then the dialog is dismissed.
        mBtnGet.setOnClickListener {
            WebActivity.launch(context, HttpManager.getInstance().getEventUrl())
            dismiss()
        }
    }
}
