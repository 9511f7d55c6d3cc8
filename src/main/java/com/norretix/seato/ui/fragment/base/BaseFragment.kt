/*
 * Abstract base for fragments. On attach it stores the host as both context and AppCompatActivity.
 * It inflates the layout the subclass names, then calls initListener and then initData once the
 * view exists. It logs lifecycle steps and reports page start on resume and page end on pause. On
 * destroy it dismisses the loading dialog and hands the fragment to an application-provided
 * watcher. Every permission result goes to PermissionHelper.
 */
package com.norretix.seato.ui.fragment.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.umeng.analytics.MobclickAgent
import com.norretix.seato.app.BaseApplication
import com.norretix.seato.ui.dialog.LoadingDialog
import com.norretix.seato.util.LogUtil
import com.norretix.seato.util.PermissionHelper

abstract class BaseFragment : Fragment() {

    private val tag = "Fragment"

    /**
     * Set only by casting in onAttach, so a host that is not an AppCompatActivity throws
     * ClassCastException there.
     */
    protected lateinit var hostActivity: AppCompatActivity

    protected lateinit var appContext: Context

    /**
     * Built on first use from appContext, so it must not be touched before onAttach has run.
     */
    protected val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(appContext)
    }

    /**
     * 获取当前界面布局，在子类中实现
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * 初始化监听器，在子类中实现
     */
    abstract fun initListener()

    /**
     * 初始化数据，在子类中实现
     */
    abstract fun initData()

    private var rootView: View? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        LogUtil.log(tag, "onAttach: ${javaClass.simpleName}")
        // A null context fails here with a NullPointerException instead of leaving the lateinit
        // fields unset.
        this.appContext = context!!
        this.hostActivity = context as AppCompatActivity
    }

    /**
     * Sets the same two fields as the Context overload, so the fields are filled whichever
     * overload runs; if both run, they are just assigned twice.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        LogUtil.log(tag, "onAttach: ${javaClass.simpleName}")
        this.appContext = activity!!
        this.hostActivity = activity as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.log(tag, "onCreateView: ${javaClass.simpleName}")
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtil.log(tag, "onViewCreated: ${javaClass.simpleName}")
        // Runs only after the view exists, so subclasses can look up views here; listeners are
        // wired before initData starts any loading.
        initListener()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause and keyed by the fully qualified class name, while log
        // lines use the simple name.
        MobclickAgent.onPageStart(javaClass.name)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtil.log(tag, "onHiddenChanged  ${if (hidden) "hidden: " else "show: "}${javaClass.simpleName}")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(javaClass.name)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because the dialog is lazy, this creates it first if it was never shown.
        loadingDialog.dismiss()
        this.appContext?.let {
            // Passes this destroyed fragment to the watcher that BaseApplication returns for the
            // context.
            val refWatcher = BaseApplication.watcherFor(this.appContext)
            refWatcher.watch(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        LogUtil.log(tag, "onDetach: ${javaClass.simpleName}")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // All results go to the helper, whatever the request code.
        PermissionHelper.onRequestPermissionsResult(
                requestCode, permissions, grantResults
        )
    }

}
