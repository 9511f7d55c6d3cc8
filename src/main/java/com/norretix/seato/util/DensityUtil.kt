/*
 * Pixel conversions from the display metrics.
 */
package com.norretix.seato.util

import android.content.Context

object DensityUtil {

    /**
     * Adding 0.5 before truncation rounds: 10 dp at density 2.75 gives 28 px.
     */
    fun dp2px(context: Context, dp: Float): Int =
            (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
