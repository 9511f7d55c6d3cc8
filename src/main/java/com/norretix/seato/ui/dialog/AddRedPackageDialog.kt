/*
 * Shows a form dialog that takes an account and a password, checks that neither is blank after
 * trimming, and passes both to an OnSubmitListener. Touches outside do not close it.
 */
package com.norretix.seato.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.norretix.seato.R
import com.norretix.seato.util.DensityUtil
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.dialog_add_red_package.*

class AddRedPackageDialog(context: Context, private val listener: OnSubmitListener) : Dialog(context, R.style.dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_red_package)

        val lp = window!!.attributes
        // The width is the screen width in pixels minus DensityUtil.dp2px(context, 80f), which
        // leaves a gap around the dialog.
        lp.width = context.resources.displayMetrics.widthPixels - DensityUtil.dp2px(context, 80f)
        window!!.attributes = lp

        setCanceledOnTouchOutside(false)

        mBtnLeft.setOnClickListener { dismiss() }

        // A blank field shows a toast and returns without calling the listener. On success the
        // dialog stays open, and the listener receives it so the caller decides when to dismiss.
        mBtnRight.setOnClickListener {
            val account = mEtAccount.text.toString().trim()
            val password = mEtPasswrod.text.toString().trim()

            if (account.isBlank()) {
                ToastUtil.showToast(context, context.getString(R.string.set_red_pageage_edittext_account))
                return@setOnClickListener
            }

            if (password.isBlank()) {
                ToastUtil.showToast(context, context.getString(R.string.set_red_pageage_edittext_password))
                return@setOnClickListener
            }

            listener.onSubmit(this, account, password)
        }
    }

    interface OnSubmitListener {
        fun onSubmit(dialog: AddRedPackageDialog, account: String, password: String)
    }
}
