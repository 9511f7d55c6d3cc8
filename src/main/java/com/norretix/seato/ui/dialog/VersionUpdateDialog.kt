/*
 * Shows an update prompt built from a VersionEntity, downloads the new package through the system
 * DownloadManager and then hands it to the package installer. The confirm button calls the
 * listener only while downloadId is 0, and the listener gets this dialog so it can call
 * startDownload. startDownload enqueues the request, then polls its status on a background thread
 * until the download succeeds, fails or disappears. On the UI thread it then either sends the user
 * to the unknown-sources settings or calls openApk. The context must be an Activity, because the
 * result is posted through it, and isForce == 2 makes the dialog impossible to dismiss except by
 * exiting.
 */
package com.norretix.seato.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.VersionEntity
import com.norretix.seato.util.DirectoryUtil
import com.norretix.seato.util.LogUtil
import com.norretix.seato.util.TimeUtils
import com.norretix.seato.util.DensityUtil
import com.norretix.seato.util.ToastUtil

/**
 * 更新版本弹框
 */
class VersionUpdateDialog(
    private val context: Context,
    private val versionEntity: VersionEntity,
    private val listener: Listener
) : Dialog(context, R.style.dialog) {
    /**
     * Callbacks into the host; onConfirm fires only from the confirm button, and only while no
     * download is tracked.
     */
    interface Listener {
        fun onConfirm(dialog: VersionUpdateDialog)
        // 需要安装权限,在安装前需要判断并弹窗
        fun onInstallPermissionNeeded(path: String)
    }


    /**
     * 0 means no download is tracked; set by enqueue, read by the confirm button and reset to 0 by
     * the polling task when it ends, whether it succeeds or throws.
     */
    private var downloadId: Long = 0L
    /**
     * Assigned only in startDownload, so calling openApk before any download throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var apkPath: String

    fun startDownload() {
        ToastUtil.showToast(context, "开始下载...")
        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // getExternalFilesDir returns null when external storage is unavailable, and the !! then
        // throws before anything is enqueued.
        DirectoryUtil.prepareDirectory(downloadDir!!.absolutePath)
        // For version "2.1.3" this gives ".../Download/SeaTo_v2_1_3.apk"; it must build the same
        // name as the destination set below, or openApk points at a file DownloadManager never
        // wrote.
        apkPath = downloadDir.absolutePath + "/SeaTo_v" + versionEntity.version.replace(".", "_") + ".apk"
        DirectoryUtil.prepareFile(apkPath)
        val mDownloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(versionEntity.url))
        //设置漫游状态下是否可以下载
        request.setAllowedOverRoaming(false)
        request.setAllowedOverRoaming(false)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        // Both mobile data and Wi-Fi are allowed, so the download does not wait for Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "SeaTo_v" + versionEntity.version.replace(".", "_") + ".apk")
        request.setMimeType("application/vnd.android.package-archive")
        request.setTitle(context.getString(R.string.app_name))
        // 设置通知栏的description
        request.setDescription("下载中")
        // The returned id is the only link to this download; the query below filters on it.
        downloadId = mDownloadManager.enqueue(request)
        // SERIAL_EXECUTOR runs one task at a time, so a second download's polling waits until the
        // first loop finishes.
        AsyncTask.SERIAL_EXECUTOR.execute {
            val query = DownloadManager.Query()
            query.setFilterById(downloadId)
            try {
                // 轮询下载状态，直到下载成功或失败
                var downloading = true
                var isSuccess = false
                // The loop re-queries with no pause; paused and pending states keep downloading
                // true, so it only stops on success, failure or a missing row.
                while (downloading) {
                    val cursor = mDownloadManager.query(query)
                    // A null cursor or no row means the download was removed, which ends the loop
                    // with isSuccess still false.
                    if (cursor != null && cursor.moveToFirst()) {
                        when (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                            DownloadManager.STATUS_FAILED -> {
                                downloading = false
                                isSuccess = false
                            }
                            DownloadManager.STATUS_PAUSED -> {
                            }
                            DownloadManager.STATUS_PENDING -> {
                            }
                            DownloadManager.STATUS_RUNNING -> {
                                val totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                                val currentBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                                // For example, 5,000,000 of 10,000,000 bytes gives 50; the
                                // progress is only logged while the total is positive.
                                val progress = (currentBytes.toFloat() / totalBytes.toFloat() * 100).toInt()
                                if (totalBytes > 0) LogUtil.log("Download", "Progress:$progress")
                            }
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                //完成
                                downloading = false
                                isSuccess = true
                            }
                        }
                    } else {
                        // 下载已被取消或移除
                        downloading = false
                    }
                    // Each pass opens a new cursor, so it is closed every time round the loop.
                    cursor?.close()
                }
                (context as Activity).runOnUiThread {
                    ToastUtil.showToast(context, if (isSuccess) "下载成功" else "下载失败")
                    if (isSuccess) {
                        // 判断版本是否在8.0以上
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Below Android 8.0 there is no per-app install permission, so the
                            // code goes straight to openApk.
                            val haveInstallPermission = context.packageManager.canRequestPackageInstalls()
                            if (!haveInstallPermission) {
                                listener.onInstallPermissionNeeded(apkPath)
                                ToastUtil.showToast(context, "请允许安装未知来源软件")
                                //打开未知来源的应用管理窗口
                                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                // The result is delivered to the host Activity's onActivityResult
                                // with request code 0, not to this dialog.
                                context.startActivityForResult(intent, 0)
                                // Leaves the block without opening the package; installation then
                                // depends on the listener using the path it was given.
                                return@runOnUiThread
                            }
                        }
                        openApk()
                    }
                }
                // Runs right after the UI block is posted, not after it executes; clearing the id
                // lets the confirm button start a new download.
                downloadId = 0
            } catch (e: Exception) {
                downloadId = 0
            }
        }
    }

    /**
     * Starts the system installer on apkPath, using a URI from TimeUtils.getFileUri; NEW_TASK is
     * required if the context is not an Activity, and the grant flags let the installer open the
     * URI.
     */
    fun openApk() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.setDataAndType(TimeUtils.getFileUri(context, apkPath), "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_version)
        // 调整宽度
        val window = window
        val attributes = window!!.attributes
        // Width is the screen width minus 80dp; for example, on a 1080px screen where 80dp is
        // 240px, the dialog is 840px wide.
        attributes.width = super.getContext().resources.displayMetrics.widthPixels - DensityUtil.dp2px(context, 80f)
        window.attributes = attributes
        // isForce == 2 marks a forced update; any other value is treated as optional.
        if (versionEntity.isForce == 2) {
            // 强制更新，点击空白区域不消失
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        findViewById<TextView>(R.id.mTvCode).text = context.getString(R.string.version_version) + "v" + versionEntity.version
        // Turns literal backslash-n pairs in the server text into real line breaks.
        findViewById<TextView>(R.id.mTvContent).text = versionEntity.content.replace("\\n", "\n")
        findViewById<TextView>(R.id.mTvForceUpdate).visibility = if (versionEntity.isForce == 2) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.mBtnCancel).text = context.getString(if (versionEntity.isForce == 2) R.string.version_exit else R.string.version_cancel)
        findViewById<Button>(R.id.mBtnCancel).setOnClickListener {
            // The dialog always closes; only a forced update then ends the process.
            dismiss()
            // 强制更新关闭，退出应用
            if (versionEntity.isForce == 2) {
                Process.killProcess(Process.myUid())
                Process.killProcess(Process.myPid())
                Process.killProcess(Process.myTid())
                System.exit(0)
            }
        }
        findViewById<Button>(R.id.mBtnConfirm).setOnClickListener {
            // 判断是否已开始下载
            if (downloadId == 0L) {
                listener.onConfirm(this)
            } else {
                ToastUtil.showToast(context, "正在下载中...")
            }
            // Under a forced update the dialog stays up, so the user cannot get back into the app
            // while the download runs.
            if (versionEntity.isForce != 2) {
                dismiss()
            }
        }
    }
}
