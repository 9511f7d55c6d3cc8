/*
 * Shows an image given by URL, lets the user save it to shared storage or replace it with a photo
 * from the camera or album, and reports the current image back to the caller on exit. A
 * replacement runs through onUploadClick, which asks for a source and permissions, then
 * onActivityResult, which compresses the picked file, then UploadPresenter, which uploads it, then
 * UploadImagesPresenter, which sends the returned URL with the order id. Only after that second
 * request succeeds is the image reloaded from the new URL. The bitmap field always holds the image
 * last loaded into the view, and it is what onDownloadClick saves.
 */
package com.norretix.seato.ui.activity.containertruck

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.norretix.seato.R
import com.norretix.seato.config.AppConfig
import com.norretix.seato.mvp.contract.ContainerTruckContract
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.UploadEntity
import com.norretix.seato.mvp.presenter.UploadPresenter
import com.norretix.seato.mvp.presenter.containertruck.UploadImagesPresenter
import com.norretix.seato.ui.activity.base.BaseActivity
import com.norretix.seato.ui.dialog.PhotoPickerDialog
import com.norretix.seato.util.DirectoryUtil
import com.norretix.seato.util.HashUtil
import com.norretix.seato.util.PermissionHelper
import com.norretix.seato.util.PhotoUtil
import com.norretix.seato.util.TimeUtils
import com.norretix.seato.util.ToastUtil
import com.norretix.seato.util.compress.CompressListener
import com.norretix.seato.util.compress.ImageCompressor
import kotlinx.android.synthetic.main.activity_container_truck_photo.*
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ContainerTruckPhotoActivity : BaseActivity() {
    /**
     * Read lazily from the launching intent. Launch through startForResult so every extra is present,
     * because a missing string extra throws on first access.
     */
    private val mOrderId: String by lazy { intent.getStringExtra("orderId") }
    /**
     * URL of the starting image, loaded in initView and returned to the caller when no replacement
     * has succeeded.
     */
    private val mImage: String by lazy { intent.getStringExtra("image") }
    /**
     * Chooses which uploadImages argument carries the new URL; defaults to 0 when the extra is
     * absent.
     */
    private val mType: Int by lazy { intent.getIntExtra("type", 0) }

    private val mUploadPresenter: UploadPresenter by lazy { UploadPresenter() }
    private val mUploadImagePresenter: UploadImagesPresenter by lazy { UploadImagesPresenter() }

    /**
     * Null until a Glide load finishes, so a download before then only shows a message.
     */
    private var bitmap: Bitmap? = null
    /**
     * Set only when the camera source is chosen; the plain concatenation of tempDir and
     * tempFileName is the path given to the camera and crop result handlers.
     */
    private var tempDir: String? = null
    private var tempFileName: String? = null
    /**
     * Taken from the "_path" extra of a successful picker result and used as the compression
     * input.
     */
    private var selectedPath: String? = null
    /**
     * URL returned by the file upload; it is kept here and becomes imageUrl only once the order
     * update also succeeds.
     */
    private var showUrl: String? = null
    /**
     * Stays null until both upload steps succeed, so leaving early returns mImage instead.
     */
    private var imageUrl: String? = null

    override fun getLayoutId(): Int = R.layout.activity_container_truck_photo

    /**
     * Runs during construction, before any view exists; loadingDialog and the views are only
     * touched inside callbacks, which fire later.
     */
    init {
        mUploadPresenter.attachView(object : HomeContract.UploadView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<UploadEntity>) {
                result.data?.let {
                    // Only a "SUCCESS" state moves on to the second request; any other state is
                    // shown as a toast, and a response without data does nothing.
                    if ("SUCCESS" == it.state) {
                        showUrl = it.showUrl

                        // Type 0 sends the URL as the second argument and any other type as the
                        // third, with an empty string in the unused slot, e.g. type 1 gives
                        // (orderId, "", url).
                        if (mType == 0) {
                            mUploadImagePresenter.uploadImages(mOrderId, it.url, "")
                        } else {
                            mUploadImagePresenter.uploadImages(mOrderId, "", it.url)
                        }
                    } else {
                        ToastUtil.showToast(this@ContainerTruckPhotoActivity, it.state)
                    }
                }
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ContainerTruckPhotoActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<UploadEntity>) {
                ToastUtil.showToast(this@ContainerTruckPhotoActivity, result.msg)
            }
        })

        mUploadImagePresenter.attachView(object : ContainerTruckContract.UploadImagesView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ContainerTruckPhotoActivity, getString(R.string.upload_success))
                // The only place imageUrl is set, so the result sent back on exit changes only
                // after both requests succeed.
                imageUrl = showUrl
                // Reloads from the uploaded URL so that bitmap, and with it a later download,
                // holds the image as the upload returned it.
                Glide.with(activity).asBitmap().load(imageUrl)
                        .listener(object : RequestListener<Bitmap> {
                            override fun onLoadFailed(e: GlideException?,
                                                      model: Any?,
                                                      target: Target<Bitmap>?,
                                                      isFirstResource: Boolean): Boolean {
                                // Returning true tells Glide the failure is handled; the view and
                                // bitmap keep their previous image.
                                return true
                            }

                            override fun onResourceReady(resource: Bitmap?,
                                                         model: Any?,
                                                         target: Target<Bitmap>?,
                                                         dataSource: DataSource?,
                                                         isFirstResource: Boolean): Boolean {
                                // Returning true keeps Glide from delivering the image to the
                                // submitted target, so the view is set here by hand.
                                if (resource != null) {
                                    bitmap = resource
                                    mIvImage.setImageBitmap(resource)
                                }

                                return true
                            }

                        })
                        .submit()
            }

            override fun showError(msg: String, code: Int) {
                ToastUtil.showToast(this@ContainerTruckPhotoActivity, msg)
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                ToastUtil.showToast(this@ContainerTruckPhotoActivity, result.msg)
            }
        })
    }

    /**
     * The FutureTarget returned by submit() is deliberately ignored.
     */
    @SuppressLint("CheckResult")
    override fun initView() {

        // Same listener pattern as after an upload: the bitmap is set on the view manually and
        // also kept for download.
        Glide.with(activity).asBitmap().load(mImage)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?,
                                              model: Any?,
                                              target: Target<Bitmap>?,
                                              isFirstResource: Boolean): Boolean {
                        return true
                    }

                    override fun onResourceReady(resource: Bitmap?,
                                                 model: Any?,
                                                 target: Target<Bitmap>?,
                                                 dataSource: DataSource?,
                                                 isFirstResource: Boolean): Boolean {
                        if (resource != null) {
                            bitmap = resource
                            mIvImage.setImageBitmap(resource)
                        }

                        return true
                    }

                })
                .submit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes other than album, camera and crop go to super and stop here; a null result
        // from a handler also ends processing.
        val result = when (requestCode) {
            PhotoUtil.REQUEST_ALBUM -> PhotoUtil.handleGalleryResult(activity, requestCode, resultCode, data)
            PhotoUtil.REQUEST_CAMERA -> PhotoUtil.handleCameraResult(activity, requestCode, resultCode, data, tempDir + tempFileName)
            PhotoUtil.REQUEST_CROP -> PhotoUtil.handleCropResult(activity, requestCode, resultCode, data, tempDir + tempFileName)
            else -> return super.onActivityResult(requestCode, resultCode, data)
        } ?: return

        // Every non-success result maps to a message that is toasted at the end; SUCCESS returns
        // early so no toast is shown, and other values return silently.
        val message = when (result.result) {
            PhotoUtil.Result.ERROR -> getString(R.string.photo_error)
            PhotoUtil.Result.NO_DATA -> getString(R.string.photo_no_data)
            PhotoUtil.Result.CANCEL -> getString(R.string.photo_cancel)
            PhotoUtil.Result.NO_PERMISSION -> getString(R.string.photo_no_permission)
            PhotoUtil.Result.SD_UNAVAILABLE -> getString(R.string.photo_sd_unavailable)
            PhotoUtil.Result.SUCCESS -> {
                selectedPath = result.extras.getString("_path")

                // Compression writes its output into the photo cache directory, and the upload
                // starts only from its onSuccess callback.
                ImageCompressor.with(context)
                        .load(selectedPath)
                        .maxSize(200)
                        .setTargetDir(AppConfig.photoCacheDir)
                        .setCompressListener(object : CompressListener {
                            override fun onStart() {
                                loadingDialog.show()
                            }

                            override fun onSuccess(file: File?) {
                                // The dialog is dismissed here and shown again by the upload
                                // presenter's showLoading.
                                loadingDialog.dismiss()
                                mUploadPresenter.uploadFile("orders_truck", "orders_truck", file!!)
                            }

                            override fun onError(e: Throwable?) {
                                loadingDialog.dismiss()
                                ToastUtil.showToast(this@ContainerTruckPhotoActivity, getString(R.string.photo_compress_error))
                            }
                        })
                        .compress()
                return
            }
            else -> return
        }

        ToastUtil.showToast(this, message)
    }

    /**
     * The only place in this class that sets the extras mOrderId, mImage and mType read.
     */
    companion object Launcher {
        fun startForResult(activity: AppCompatActivity,
                   orderId: String, image: String, type: Int,
                   requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ContainerTruckPhotoActivity::class.java)
                    .putExtra("orderId", orderId)
                    .putExtra("image", image)
                    .putExtra("type", type),
                    requestCode)
        }
    }

    fun onBackClick(v: View) {
        // Always reports RESULT_OK, carrying the replaced image URL if one was uploaded, otherwise
        // the starting one.
        setResult(Activity.RESULT_OK, Intent().putExtra("image", imageUrl ?: mImage))
        finish()
    }

    /**
     * Mirrors onBackClick; super is not called, so the result is set before finish.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent().putExtra("image", imageUrl ?: mImage))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mUploadImagePresenter.detachView()
        mUploadPresenter.detachView()
    }

    /**
     * Saves the currently displayed bitmap as a JPEG under shared storage and asks the gallery to
     * index it.
     */
    fun onDownloadClick(v: View) {
        if (bitmap == null) {
            ToastUtil.showToast(this, "图片不存在")
            return
        }

        PermissionHelper.PermissionRequest.with(activity)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        loadingDialog.show()

                        // File writing runs on a plain background thread; every UI change is sent
                        // back through runOnUiThread.
                        Thread(Runnable {
                            // Built with a trailing separator so the file name can be appended
                            // directly.
                            val path = Environment.getExternalStorageDirectory().path + File.separator + "DCIM" + File.separator + "Download" + File.separator
                            // Named by millisecond timestamp, so two saves in the same millisecond
                            // would share a name.
                            val imageFileName = System.currentTimeMillis().toString() + ".jpg"

                            DirectoryUtil.prepareDirectory(path)

                            val file = File(path + imageFileName)
                            // A folder that cannot be made or written, or a write that fails,
                            // ends the save with a message instead of a saved path.
                            val saved = try {
                                // compress returns false when encoding fails, so both that and an
                                // IOException end in the failure branch; quality 100 is the
                                // highest JPEG quality.
                                FileOutputStream(file).use { bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                            } catch (e: IOException) {
                                false
                            }
                            if (!saved) {
                                runOnUiThread {
                                    ToastUtil.showToast(this@ContainerTruckPhotoActivity, "图片保存失败")
                                    loadingDialog.dismiss()
                                }
                                return@Runnable
                            }

                            // Errors while registering with the media store or sending the scan
                            // broadcast are ignored, since the file itself is already written.
                            try {
                                MediaStore.Images.Media.insertImage(contentResolver, file.path, imageFileName, null)
                                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, TimeUtils.getFileUri(context, path + imageFileName)))
                            } catch (e: Exception) {
                            }

                            // Reports the full saved path and closes the dialog opened in
                            // onGranted.
                            runOnUiThread {
                                ToastUtil.showToast(this@ContainerTruckPhotoActivity, "图片已保存到" + path + imageFileName)
                                loadingDialog.dismiss()
                            }
                        }).start()
                    }

                    override fun onDenied() {
                        ToastUtil.showToast(this@ContainerTruckPhotoActivity, getString(R.string.no_permission))
                    }

                })
                .request()
    }

    /**
     * The picker passes 0 for camera and 1 for album; any other value does nothing after
     * permissions are granted.
     */
    fun onUploadClick(v: View) {
        PhotoPickerDialog(context, object : PhotoPickerDialog.OnPhotoSourceListener {
            override fun onPhotoSourceSelected(source: Int) {
                PermissionHelper.PermissionRequest.with(activity)
                        .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .callback(object : PermissionHelper.PermissionCallback {
                            override fun onGranted() {
                                when (source) {
                                    0 -> {
                                        // The camera writes to tempDir plus tempFileName, and
                                        // onActivityResult rebuilds the same path from these
                                        // fields.
                                        tempDir = AppConfig.photoCacheDir
                                        // Hashing the current time gives a fresh file name for
                                        // each capture.
                                        tempFileName = HashUtil.digest(System.currentTimeMillis().toString()) + ".png"
                                        PhotoUtil.takePhoto(context, tempDir, tempFileName)
                                    }
                                    1 -> PhotoUtil.pickFromAlbum(context)
                                }
                            }

                            override fun onDenied() {
                                ToastUtil.showToast(this@ContainerTruckPhotoActivity, getString(R.string.no_permission))
                            }

                        })
                        .request()
            }

        }).show()
    }
}
