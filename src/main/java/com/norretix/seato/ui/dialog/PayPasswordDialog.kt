/*
 * Modal prompt for a payment password. The left button only dismisses. The right button reads the
 * password field, trims it, and passes a non-blank value to the listener along with the dialog
 * itself. The dialog is not dismissed after a valid entry, so closing it is left to the listener.
 */
package com.norretix.seato.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.norretix.seato.R
import com.norretix.seato.util.DensityUtil
import com.norretix.seato.util.ToastUtil

class PayPasswordDialog(context: Context, private val listener: OnPasswordListener) :
    Dialog(context, R.style.dialog) {

    interface OnPasswordListener {
        fun onPasswordEntered(dialog: PayPasswordDialog, password: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_password)
        val lp = window!!.attributes
        // Width is the screen width in pixels minus dp2px(80f), which narrows the dialog below the
        // full screen width.
        lp.width = context.resources.displayMetrics.widthPixels - DensityUtil.dp2px(context, 80f)
        window.attributes = lp
        // Taps outside the window do not close the prompt.
        setCanceledOnTouchOutside(false)

        findViewById<Button>(R.id.mBtnLeft).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.mBtnRight).setOnClickListener {
            val pwdEt = findViewById<EditText>(R.id.mEtPasswrod)
            val psw = pwdEt.text.toString().trim()
            // Surrounding spaces are removed first, so " 12 " reaches the listener as "12", while
            // an all-space entry shows a toast and the listener is not called.
            if (psw.isBlank()) {
                ToastUtil.showToast(context, context.getString(R.string.set_pay_password_edittext_password))
            } else {
                listener.onPasswordEntered(this, psw)
            }
        }
    }
}
