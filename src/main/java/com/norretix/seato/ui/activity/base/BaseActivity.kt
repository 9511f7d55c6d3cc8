/*
 * Base screen that every activity here extends, running a fixed start-up order in onCreate: it
 * keeps the saved state, colours the status bar, sets the layout from getLayoutId, registers on
 * EventBus, and only then calls initView. Analytics page tracking is paired between onResume and
 * onPause. Any CloseEvent posted on the default EventBus finishes every screen still registered.
 * onDestroy undoes the registration, dismisses the loading dialog and removes the screen from the
 * application's record.
 */
package com.norretix.seato.ui.activity.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import com.umeng.analytics.MobclickAgent
import com.norretix.seato.R
import com.norretix.seato.app.BaseApplication
import com.norretix.seato.event.CloseEvent
import com.norretix.seato.ui.dialog.LoadingDialog
import com.norretix.seato.util.PermissionHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity() {

	protected val activity: AppCompatActivity by lazy { this }

	protected val context: Context by lazy { this }
	/**
	 * Holds the bundle passed to onCreate, which is null on a fresh start; subclasses can read it
	 * but only this class sets it.
	 */
	protected var savedState: Bundle? = null
        private set

	/**
	 * Inflated once on first access with no parent view, so layout_* attributes on the layout's
	 * root are ignored; getLayoutId must already return a valid id when onCreate reads this.
	 */
	protected val mContentView: View by lazy { LayoutInflater.from(context).inflate(getLayoutId(), null) }

	@LayoutRes
	abstract fun getLayoutId(): Int
	abstract fun initView()

	/**
	 * Created on first use; onDestroy dismisses it, so it is built at that point even if it was
	 * never shown.
	 */
	protected val loadingDialog: LoadingDialog by lazy { LoadingDialog(context) }

	fun setFullScreen() {
		val decorView = window.decorView
		// sticky immersive full screen with the navigation bar hidden
		val option = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		// Assigning replaces any flags already set rather than adding to them; with sticky
		// immersive mode, a swipe shows the bars only briefly.
		decorView.systemUiVisibility = option
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		savedState = savedInstanceState
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		// status bar styling differs from API 23 on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			com.jaeger.library.StatusBarUtil.setColor(activity, ContextCompat.getColor(context, R.color.colorPrimaryDark))
			com.jaeger.library.StatusBarUtil.setLightMode(activity)
		} else {
			com.jaeger.library.StatusBarUtil.setColor(activity, ContextCompat.getColor(context, R.color.blue))
			com.jaeger.library.StatusBarUtil.setDarkMode(activity)
		}
		// The content view must be set before initView so that subclasses can find their views
		// there.
		setContentView(mContentView)
		// EventBus rejects a class with no @Subscribe method; onClose supplies one for every
		// subclass.
		EventBus.getDefault().register(this)
		initView()
	}
	override fun onResume() {
		super.onResume()
		// The same name is passed to onPageEnd in onPause, so start and end records match.
		MobclickAgent.onPageStart(componentName.shortClassName)
		MobclickAgent.onResume(context)
	}
	override fun onPause() {
		super.onPause()
		MobclickAgent.onPageEnd(componentName.shortClassName)
		MobclickAgent.onPause(context)
	}
	override fun onDestroy() {
		super.onDestroy()
		// Pairs with the registration in onCreate so a destroyed screen no longer receives
		// CloseEvent.
		EventBus.getDefault().unregister(this)
		loadingDialog.dismiss()
		context?.let {
			BaseApplication.getInstance(it).removeActivity(this)
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		// Hands every permission result to PermissionHelper with the request code unchanged.
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onClose(event: CloseEvent){
		// Runs on the main thread, so each registered screen finishes when any code posts a
		// CloseEvent.
		finish()
	}

}
