/*
 * Runs in stages: a size check; a decode whose power-of-two sample brings the longest side to
 * MAX_SIDE or less, then EXIF rotation; and a JPEG loop that lowers quality, then halves the
 * bitmap. The setters only store fields that the worker thread reads, so they belong before
 * compress.
 */
package com.norretix.seato.util.compress

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * ImageCompressor.with(context).load(path).maxSize(kb).setTargetDir(dir).setCompressListener(l).compress():
 * on a worker thread, an image larger than maxSize KB is downscaled and JPEG-encoded until it fits,
 * then written as a new file into the target dir (the app cache if none). A smaller image is passed
 * on as it is.
 */
class ImageCompressor private constructor(private val context: Context) {

    private var path: String? = null
    /**
     * The default of 100 KB becomes a limit of 102400 bytes.
     */
    private var maxSizeKb = 100
    private var targetDir: String? = null
    private var listener: CompressListener? = null

    fun load(path: String?) = apply { this.path = path }

    fun maxSize(kb: Int) = apply { maxSizeKb = kb }

    fun setTargetDir(dir: String?) = apply { targetDir = dir }

    fun setCompressListener(listener: CompressListener) = apply { this.listener = listener }

    fun compress() {
        // Posting through a main-looper Handler delivers onSuccess and onError on the main thread;
        // onStart runs on whichever thread calls compress.
        val handler = Handler(Looper.getMainLooper())
        listener?.onStart()
        Thread {
            try {
                val file = compressFile()
                handler.post { listener?.onSuccess(file) }
            } catch (e: Throwable) {
                handler.post { listener?.onError(e) }
            }
        }.start()
    }

    private fun compressFile(): File {
        val source = File(path ?: throw FileNotFoundException("no image path"))
        if (!source.isFile) throw FileNotFoundException(source.path)
        val limit = maxSizeKb * 1024L
        // A file within the limit is returned as the source itself, neither copied nor re-encoded.
        if (source.length() <= limit) return source

        // With inJustDecodeBounds only the dimensions are read, so the sample is chosen without
        // loading pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("not an image: ${source.path}")
        var sample = 1
        // Example: 4000x3000 gives 4000 > 1920 and 2000 > 1920, so sample 4 decodes about
        // 1000x750.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        var bitmap = BitmapFactory.decodeFile(source.path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: throw IOException("cannot decode ${source.path}")
        bitmap = rotated(bitmap, source.path)

        val out = ByteArrayOutputStream()
        var quality = 90
        while (true) {
            out.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            // Once a side is 64 px or less the loop stops, so the output can stay above the limit.
            if (out.size() <= limit || bitmap.width <= 64 || bitmap.height <= 64) break
            // Quality steps through 90, 80, 70, 60, 50, 40; at 40 it stays, and each further pass
            // halves the bitmap, e.g. 1000x750 to 500x375.
            if (quality > 40) {
                quality -= 10
            } else {
                val smaller = Bitmap.createScaledBitmap(bitmap, bitmap.width / 2, bitmap.height / 2, true)
                // Recycling the old bitmap once the smaller copy exists keeps one large bitmap
                // alive per pass.
                bitmap.recycle()
                bitmap = smaller
            }
        }
        bitmap.recycle()

        val dir = File(targetDir ?: context.cacheDir.path)
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("cannot create ${dir.path}")
        // A millisecond timestamp names the output; the source file is never overwritten.
        val target = File(dir, "compress_${System.currentTimeMillis()}.jpg")
        target.writeBytes(out.toByteArray())
        return target
    }

    /** Applies the camera's EXIF orientation, which the re-encoded JPEG would otherwise lose. */
    private fun rotated(bitmap: Bitmap, path: String): Bitmap {
        val orientation = try {
            ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: IOException) {
            ExifInterface.ORIENTATION_NORMAL
        }
        // Mirrored and other orientations return the bitmap unchanged.
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
        // createBitmap can return its input, which must then stay unrecycled.
        if (turned !== bitmap) bitmap.recycle()
        return turned
    }

    companion object {
        private const val MAX_SIDE = 1920

        fun with(context: Context) = ImageCompressor(context)
    }
}
