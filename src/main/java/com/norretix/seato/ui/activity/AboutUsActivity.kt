/*
 * Shows a static about screen with three labelled phone numbers and the installed app version.
 * Each number becomes a coloured, tappable link that opens the phone dialer with that number
 * filled in. initView does all of the setup, and onBackClick just finishes the activity.
 */
package com.norretix.seato.ui.activity

import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.norretix.seato.R
import com.norretix.seato.ui.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {

  companion object {
    /**
     * Launches this screen from any AppCompatActivity with an explicit intent that carries no
     * extras.
     */
    fun start(activity: AppCompatActivity) {
      activity.startActivity(Intent(activity, AboutUsActivity::class.java))
    }
  }

  override fun getLayoutId(): Int = R.layout.activity_about_us

  override fun initView() {

    val bookingPhoneText = SpannableString("订舱客服电话 : 0000-00000001")
    // The range 9 to 22 covers only the number. The label is 6 characters plus " : ", so the
    // number starts at index 9, and its 13 characters end at index 22, which is exclusive. The
    // colour span and the clickable span use the same range.
    bookingPhoneText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)), 9, 22,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    bookingPhoneText.setSpan(object : ClickableSpan() {
      override fun onClick(widget: View) {
        val intent = Intent(Intent.ACTION_DIAL)
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        intent.data = Uri.parse("tel:0000-00000001")
        startActivity(intent)
      }
    }, 9, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    mTvMobile1.text = bookingPhoneText
    mTvMobile1.setLinkTextColor(ContextCompat.getColor(context, R.color.blue))
    // A transparent highlight hides the background that LinkMovementMethod draws while a link is
    // pressed.
    mTvMobile1.highlightColor = ContextCompat.getColor(context, R.color.transparent)
    // Without this movement method the TextView never sends taps to the ClickableSpan, so onClick
    // would not run.
    mTvMobile1.movementMethod = LinkMovementMethod.getInstance()

    val truckPhoneText = SpannableString("集卡客服电话 : 0000-00000002")
    truckPhoneText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)), 9, 22,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    truckPhoneText.setSpan(object : ClickableSpan() {
      override fun onClick(widget: View) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:0000-00000002")
        startActivity(intent)
      }
    }, 9, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    mTvMobile2.text = truckPhoneText
    mTvMobile2.setLinkTextColor(ContextCompat.getColor(context, R.color.blue))
    mTvMobile2.highlightColor = ContextCompat.getColor(context, R.color.transparent)
    mTvMobile2.movementMethod = LinkMovementMethod.getInstance()

    val driverPhoneText = SpannableString("司机采集电话 : 10000000000")
    // This number has 11 digits, so its span runs from index 9 to index 20.
    driverPhoneText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)), 9, 20,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    driverPhoneText.setSpan(object : ClickableSpan() {
      override fun onClick(widget: View) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:10000000000")
        startActivity(intent)
      }
    }, 9, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    mTvMobile3.text = driverPhoneText
    mTvMobile3.setLinkTextColor(ContextCompat.getColor(context, R.color.blue))
    mTvMobile3.highlightColor = ContextCompat.getColor(context, R.color.transparent)
    mTvMobile3.movementMethod = LinkMovementMethod.getInstance()

    // Reads versionName from the installed package with no flags and puts "v" in front of it, so
    // 1.2.0 is shown as v1.2.0.
    mTvVersion.text = "v${packageManager.getPackageInfo(packageName, 0).versionName}"
  }

  fun onBackClick(v: View) {
    finish()
  }
}
