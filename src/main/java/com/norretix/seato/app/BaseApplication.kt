/*
 * The application class. It starts AppManager with itself and owns one RefWatcher. Any Context
 * reaches both through the application context, using getInstance and watcherFor.
 */
package com.norretix.seato.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.norretix.seato.manager.AppManager
import com.norretix.seato.util.LogUtil
import java.lang.ref.WeakReference

class BaseApplication : Application() {

    private val activities = mutableListOf<Activity>()

    /**
     * One watcher exists per process; watcherFor always returns this same instance.
     */
    private val refWatcher = RefWatcher()

    override fun onCreate() {
        super.onCreate()
        AppManager.getInstance().init(this)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * 检查销毁后的对象是否被回收，未回收的写入日志
     */
    class RefWatcher {
        fun watch(watched: Any) {
            // Only a weak reference is kept, and the name is taken now, so the watcher itself does
            // not keep the object alive.
            val reference = WeakReference(watched)
            val name = watched.javaClass.name
            Handler(Looper.getMainLooper()).postDelayed({
                // gc() is only a request to the runtime, so a log line can also mean that no
                // collection had run within the five seconds.
                Runtime.getRuntime().gc()
                if (reference.get() != null) LogUtil.log("RefWatcher", "$name is still reachable after it was destroyed")
            }, 5000)
        }
    }

    companion object {
        /**
         * This throws ClassCastException if the manifest does not use this class as the
         * application.
         */
        fun getInstance(context: Context) = context.applicationContext as BaseApplication

        fun watcherFor(context: Context) = getInstance(context).refWatcher
    }
}
