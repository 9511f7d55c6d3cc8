/*
 * Keeps the preview library's photo page but, once the view exists, swaps the loading spinner's
 * drawable; the cast assumes the base loading view is a ProgressBar, and context!! requires an
 * attached fragment.
 */
package com.norretix.seato.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ProgressBar
import com.previewlibrary.view.BasePhotoFragment
import com.norretix.seato.R

class PhotoPreviewFragment : BasePhotoFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 替换加载进度条的样式
        (loading as ProgressBar).indeterminateDrawable = ContextCompat.getDrawable(context!!, R.drawable.progressbar_color)
    }
}
