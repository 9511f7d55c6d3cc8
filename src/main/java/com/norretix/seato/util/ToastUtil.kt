/*
 * Shows a short or long toast, each made with the caller's application context rather than the
 * Context passed in.
 */
package com.norretix.seato.util

import android.content.Context
import android.widget.Toast

object ToastUtil {

    fun showToast(context: Context, msg: CharSequence?) {
        Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    fun longToast(context: Context, msg: CharSequence?) {
        Toast.makeText(context.applicationContext, msg, Toast.LENGTH_LONG).show()
    }
}
