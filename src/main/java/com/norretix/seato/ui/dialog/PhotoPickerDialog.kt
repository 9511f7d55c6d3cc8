/*
 * Bottom sheet for choosing a photo source. Tapping camera or album dismisses the sheet and then
 * reports 0 or 1 to the listener, while cancel only dismisses. The sheet slides in using the
 * push-down window animation.
 */
package com.norretix.seato.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.util.DensityUtil
import com.norretix.seato.util.ToastUtil

class PhotoPickerDialog(context: Context, private val listener: OnPhotoSourceListener) : Dialog(context, R.style.dialog) {
    /**
     * Holds the constructor context; in the shown code it is used only for the dp2px width
     * calculation.
     */
    private val mContext = context

    interface OnPhotoSourceListener {
        fun onPhotoSourceSelected(type: Int) // 0 camera, 1 album
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_photo)
        // Shown as a bottom-anchored sheet, its width is the screen width minus DensityUtil.dp2px of
        // 20f.
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down)

        val lp = window!!.attributes
        lp.width = context.resources.displayMetrics.widthPixels - DensityUtil.dp2px(mContext, 20f)
        window.attributes = lp

        // dismiss() runs before the callback, so the sheet is already closing when the listener
        // reacts to the choice.
        findViewById<TextView>(R.id.mTvCamera).setOnClickListener {
            dismiss()
            listener.onPhotoSourceSelected(0)
        }
        findViewById<TextView>(R.id.mTvAlbum).setOnClickListener {
            dismiss()
            listener.onPhotoSourceSelected(1)
        }
        // Cancel dismisses without calling the listener, so callers get no callback when no source
        // is chosen.
        findViewById<TextView>(R.id.mTvCancel).setOnClickListener { dismiss() }
    }
}
