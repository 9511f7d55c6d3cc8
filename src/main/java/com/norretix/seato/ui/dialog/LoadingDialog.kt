/*
 * Shows the dialog_loading layout in the app's dialog style. Outside touches don't close it, but
 * back still can.
 */
package com.norretix.seato.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.norretix.seato.R

class LoadingDialog(context: Context) : Dialog(context, R.style.dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
    }
}
