/*
 * Builds a two-button message dialog. configure stores its texts, click handlers and visibilities,
 * and onCreate applies them to the views. So configure must be called before the dialog is first
 * shown. Each button runs its optional listener and then dismisses.
 */
package com.norretix.seato.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.util.DensityUtil
import kotlinx.android.synthetic.main.dialog_custom.*

class CustomDialog(context: Context) : Dialog(context, R.style.dialog) {

    // These fields stay empty until configure runs, and an empty title hides the title view.
    private var title = ""
    private var content = ""
    private var leftText = ""
    private var rightText = ""
    private var leftListener: View.OnClickListener? = null
    private var rightListener: View.OnClickListener? = null
    private var leftVisible = true
    private var lineVisible = true
    private var rightVisible = true

    // Defaults come from string resources, except content, which must be given. It returns this
    // for chaining, as in CustomDialog(ctx).configure(content = text).show().
    fun configure(title: String = context.getString(R.string.tips), content: String,
                  left: String = context.getString(R.string.cancel), right: String = context.getString(R.string.confirm),
                  leftListener: View.OnClickListener? = null, rightListener: View.OnClickListener? = null,
                  leftVisible: Boolean = true, lineVisible: Boolean = true, rightVisible: Boolean = true): CustomDialog {

        this.title = title
        this.content = content
        this.leftText = left
        this.rightText = right
        this.leftListener = leftListener
        this.rightListener = rightListener
        this.leftVisible = leftVisible
        this.lineVisible = lineVisible
        this.rightVisible = rightVisible

        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom)

        val lp = window!!.attributes
        lp.width = context.resources.displayMetrics.widthPixels - DensityUtil.dp2px(context, 80F)
        window!!.attributes = lp

        setCanceledOnTouchOutside(false)

        mTvTitle.text = title
        mTvTitle.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        mTvContent.text = content

        mBtnLeft.text = leftText
        mBtnRight.text = rightText

        // Hiding a button does not hide the divider, which lineVisible controls on its own.
        mBtnLeft.visibility = if (leftVisible) View.VISIBLE else View.GONE
        mVLine.visibility = if (lineVisible) View.VISIBLE else View.GONE
        mBtnRight.visibility = if (rightVisible) View.VISIBLE else View.GONE

        // A null listener still dismisses. The listener runs before dismiss, so it still sees the
        // dialog showing.
        mBtnLeft.setOnClickListener {
            leftListener?.onClick(it)
            dismiss()
        }

        mBtnRight.setOnClickListener {
            rightListener?.onClick(it)
            dismiss()
        }
    }
}
