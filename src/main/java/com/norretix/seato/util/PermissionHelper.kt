/*
 * A map keyed by request code holds the callback of each request waiting on the system dialog, so
 * the result forwarded through onRequestPermissionsResult reaches the request that asked. The map
 * and counter live in this object, so requests from every activity share them; an entry leaves
 * only when its result arrives.
 */
package com.norretix.seato.util

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Runtime permissions: PermissionRequest.with(activity).permissions(...).callback(...).request().
 * The activity forwards onRequestPermissionsResult here, which answers the waiting callback.
 */
object PermissionHelper {

    private var requestCount = 0
    private val pending = HashMap<Int, PermissionCallback>()

    interface PermissionCallback {
        fun onGranted()
        fun onDenied()
    }

    class PermissionRequest private constructor(private val activity: Activity) {
        private val permissions = ArrayList<String>()
        private var callback: PermissionCallback? = null

        fun permissions(vararg permission: String) = apply { permissions.addAll(permission) }

        fun callback(callback: PermissionCallback) = apply { this.callback = callback }

        /** Asks for the permissions not yet granted; answers at once if none are missing. */
        fun request() {
            // Granted permissions are filtered out so the dialog lists only the rest.
            val missing = permissions.filter {
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
            }
            val cb = callback
            if (missing.isEmpty()) {
                cb?.onGranted()
                return
            }
            // FragmentActivity accepts only the lower 16 bits of a request code.
            val code = 0x5000 + requestCount++ % 0x1000
            // Without a callback nothing is stored, so the result for this code is ignored.
            if (cb != null) pending[code] = cb
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), code)
        }

        companion object {
            fun with(activity: Activity) = PermissionRequest(activity)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val callback = pending.remove(requestCode) ?: return
        // Every permission must be granted; an empty grantResults, as for an interrupted dialog,
        // counts as denied.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback.onGranted()
        } else {
            callback.onDenied()
        }
    }
}
