/*
 * Launches the system camera, album picker and crop screen and turns their activity results into
 * PhotoResult values. This object keeps no state, so the caller holds the shot path from takePhoto
 * through the camera and crop handlers; every handler checks codes through failure, and file
 * results through unusable.
 */
package com.norretix.seato.util

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import java.io.File
import java.io.IOException

/**
 * Camera, album and crop. Request codes: 1001 album, 1002 camera, 1003 crop; the activity hands
 * each code to the matching handle*Result. A camera shot goes on to the crop screen (when there
 * is one) and is reported by handleCropResult; an album pick is reported at once. On SUCCESS the
 * image file path is in extras under "_path".
 */
object PhotoUtil {

    /**
     * The activity routes onActivityResult by these codes; a handler given any other code reports
     * ERROR.
     */
    const val REQUEST_ALBUM = 1001
    const val REQUEST_CAMERA = 1002
    const val REQUEST_CROP = 1003
    private const val KEY_PATH = "_path"

    /**
     * NO_DATA covers a pick without a Uri, an unreadable stream and a missing or empty file.
     */
    enum class Result { SUCCESS, ERROR, CANCEL, NO_DATA, NO_PERMISSION, SD_UNAVAILABLE }

    /** result is null while the flow goes on in another screen (the crop). */
    class PhotoResult(val result: Result?, val extras: Bundle = Bundle())

    /** Opens the camera, which writes the shot to dir + fileName (both set by the caller). */
    fun takePhoto(context: Context, dir: String?, fileName: String?) {
        /**
         * checkNotNull throws IllegalStateException if dir or fileName is null, before anything is
         * created.
         */
        DirectoryUtil.prepareDirectory(checkNotNull(dir))
        val uri = TimeUtils.getFileUri(context, File(dir, checkNotNull(fileName)).absolutePath)
        /**
         * The camera writes through this Uri, so the grant flags must allow writing; context must
         * be an Activity, which later receives REQUEST_CAMERA.
         */
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        (context as Activity).startActivityForResult(intent, REQUEST_CAMERA)
    }

    fun pickFromAlbum(context: Context) {
        val intent = Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        (context as Activity).startActivityForResult(intent, REQUEST_ALBUM)
    }

    /** Copies the picked image into the app cache, so it has a file path. */
    fun handleGalleryResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): PhotoResult {
        failure(requestCode, REQUEST_ALBUM, resultCode)?.let { return PhotoResult(it) }
        // RESULT_OK with no Uri in data is NO_DATA.
        val uri = data?.data ?: return PhotoResult(Result.NO_DATA)
        // External cache, else internal cache; the millisecond name keeps earlier picks from being
        // overwritten.
        val file = File(activity.externalCacheDir ?: activity.cacheDir, "album_${System.currentTimeMillis()}.jpg")
        return try {
            // A provider with no stream gives NO_DATA through this return, which also leaves the
            // try.
            val input = activity.contentResolver.openInputStream(uri) ?: return PhotoResult(Result.NO_DATA)
            input.use { file.outputStream().use { out -> it.copyTo(out) } }
            success(file.absolutePath)
        } catch (e: SecurityException) {
            PhotoResult(Result.NO_PERMISSION)
        } catch (e: IOException) {
            PhotoResult(Result.ERROR)
        }
    }

    /** Sends the shot at path to the crop screen, writing over the same file; without one the shot is the result. */
    fun handleCameraResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?, path: String): PhotoResult {
        // A cancelled camera with CAMERA not granted is read as a permission problem; this must
        // run before failure, which would report CANCEL.
        if (resultCode == Activity.RESULT_CANCELED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return PhotoResult(Result.NO_PERMISSION)
        }
        failure(requestCode, REQUEST_CAMERA, resultCode)?.let { return PhotoResult(it) }
        // The shot must exist and be non-empty before cropping.
        unusable(path)?.let { return PhotoResult(it) }
        val uri = TimeUtils.getFileUri(activity, path)
        // Input and EXTRA_OUTPUT are the same Uri, so the crop replaces the shot at path and
        // handleCropResult checks that same path.
        val crop = Intent("com.android.camera.action.CROP")
                .setDataAndType(uri, "image/*")
                .putExtra("crop", "true")
                .putExtra("scale", true)
                .putExtra("return-data", false)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Uris in ClipData also receive the grant flags, which lets the crop app write to
        // EXTRA_OUTPUT.
        crop.clipData = ClipData.newRawUri(null, uri)
        // With no app for the crop action, the uncropped shot is SUCCESS at once.
        if (crop.resolveActivity(activity.packageManager) == null) return success(path)
        activity.startActivityForResult(crop, REQUEST_CROP)
        // The caller then waits for REQUEST_CROP and calls handleCropResult with the same path.
        return PhotoResult(null)
    }

    fun handleCropResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?, path: String): PhotoResult {
        failure(requestCode, REQUEST_CROP, resultCode)?.let { return PhotoResult(it) }
        return unusable(path)?.let { PhotoResult(it) } ?: success(path)
    }

    /**
     * Cancellation wins over a code mismatch: (1002, expected 1001, RESULT_OK) gives ERROR, any
     * RESULT_CANCELED gives CANCEL; data is not looked at.
     */
    private fun failure(requestCode: Int, expected: Int, resultCode: Int): Result? = when {
        resultCode == Activity.RESULT_CANCELED -> Result.CANCEL
        resultCode != Activity.RESULT_OK || requestCode != expected -> Result.ERROR
        else -> null
    }

    /** Why the image at path cannot be used, or null if it can. */
    private fun unusable(path: String): Result? = when {
        // Storage is checked first, so an unmounted card gives SD_UNAVAILABLE whatever path points
        // to.
        Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED -> Result.SD_UNAVAILABLE
        // length() is 0 for a missing file as well as an empty one.
        File(path).length() == 0L -> Result.NO_DATA
        else -> null
    }

    private fun success(path: String) = PhotoResult(Result.SUCCESS, Bundle().apply { putString(KEY_PATH, path) })
}
