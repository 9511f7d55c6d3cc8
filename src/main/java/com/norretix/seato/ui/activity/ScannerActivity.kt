/*
 * Runs the camera scanning screen, which launch opens only after the camera permission is granted.
 * Each result from the scanner layout is checked for a text code holding a JSON object whose type
 * is login. Such a code hands its content to ScanLoginActivity and closes this screen. Every other
 * outcome shows a toast and restarts the preview so scanning can go on, and the scanner layout is
 * paused and resumed along with the activity.
 */
package com.norretix.seato.ui.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.google.zxing.Result
import com.google.zxing.client.result.ParsedResult
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.TextParsedResult
import com.mylhyl.zxing.scanner.OnScannerCompletionListener
import com.mylhyl.zxing.scanner.ScannerOptions
import com.norretix.seato.R
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.util.PermissionHelper
import com.norretix.seato.util.ToastUtil
import kotlinx.android.synthetic.main.activity_scanner.*
import org.json.JSONObject

class ScannerActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_scanner
    }

    companion object {
        /**
         * If the permission is denied, the scanner screen is never started and a toast is shown
         * instead.
         */
        fun launch(activity: AppCompatActivity) {
            PermissionHelper.PermissionRequest.with(activity)
                    .permissions(Manifest.permission.CAMERA)
                    .callback(object : PermissionHelper.PermissionCallback {
                        override fun onGranted() {
                            activity.startActivity(Intent(activity, ScannerActivity::class.java))
                        }

                        override fun onDenied() {
                            ToastUtil.showToast(activity, activity.getString(R.string.no_permission))
                        }
                    }).request()
        }
    }

    override fun initView() {
        mLayoutScanner.setOnScannerCompletionListener(object : OnScannerCompletionListener {
            override fun onScannerCompletion(result: Result?, parsedResult: ParsedResult, bitmap: Bitmap?) {
                // A null result means no code was decoded; the preview is still restarted at the
                // end.
                if (result == null){
                    ToastUtil.showToast(this@ScannerActivity, "未发现二维码")
                } else {
                    // Only plain text codes are parsed. Other parsed types, such as a URI, go
                    // straight to the unrecognized-code toast.
                    if (parsedResult.type == ParsedResultType.TEXT) {
                        val text = (parsedResult as TextParsedResult).text
                        try {
                            // Text that is not a JSON object, such as hello, throws here and lands
                            // in the catch, so it falls through to the same toast.
                            val json = JSONObject(text)
                            val type = json.optString("type")
                            // optString returns an empty string for a missing key, so a code
                            // without a type is rejected. For example,
                            // {"type":"login","content":"abc"} opens ScanLoginActivity with abc.
                            if (!type.isNullOrEmpty() && type == "login") {
                                val content = json.optString("content")
                                ScanLoginActivity.start(activity, content)
                                finish()
                                // Returning skips both the toast and the preview restart, since
                                // this screen is closing.
                                return
                            }
                        } catch (e: Exception) {
                            // not JSON: reported below as an unrecognized code
                        }
                    }
                    ToastUtil.showToast(this@ScannerActivity, "无法识别的二维码")
                }
                // A zero delay restarts scanning right after the toast, so the user can try again
                // without leaving the screen.
                mLayoutScanner.restartPreviewAfterDelay(0)
            }
        })
        setupScanner()
    }

    private fun setupScanner() {
        // One color resource drives the laser, the frame corners and the tip text. The area
        // outside the frame is black with alpha 0x80, about half transparent.
        val color = ContextCompat.getColor(context, R.color.blue)
        val options = ScannerOptions.Builder()
                .setLaserStyle(ScannerOptions.LaserStyle.COLOR_LINE, color)
                .setLaserLineColor(color)
                .setFrameCornerColor(color)
                .setTipText("请将二维码放入框内,即可自动扫描")
                .setTipTextColor(color)
                .setTipTextSize(13)
                .setMediaResId(R.raw.scanner_beep)
                .setFrameOutsideColor(Color.parseColor("#80000000"))
                .build()
        mLayoutScanner.setScannerOptions(options)
    }

    fun onBackClick(v: View) {
        finish()
    }

    /**
     * The scanner layout is paused and resumed alongside the activity so it follows the activity's
     * lifecycle.
     */
    override fun onPause() {
        mLayoutScanner.onPause()
        super.onPause()
    }

    override fun onResume() {
        mLayoutScanner.onResume()
        super.onResume()
    }
}
