/*
 * Shows preview images through Glide: on creation the activity registers ImageLoader with the
 * preview library's ZoomMediaLoader. The library then calls back into ImageLoader to show still
 * images or GIFs and to clear or pause Glide. Each load attaches a listener that only reports
 * success or failure to the library's MySimpleTarget, while Glide itself still puts the result
 * into the ImageView.
 */
package com.norretix.seato.ui.activity

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.ImageView

import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.previewlibrary.GPreviewActivity
import com.previewlibrary.ZoomMediaLoader
import com.previewlibrary.loader.IZoomMediaLoader
import com.previewlibrary.loader.MySimpleTarget

class PhotoPreviewActivity : GPreviewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, so the shared ZoomMediaLoader gets a fresh ImageLoader each
        // time; the loader keeps no state of its own.
        ZoomMediaLoader.getInstance().init(ImageLoader())
    }

    class ImageLoader : IZoomMediaLoader {

        override fun clearMemory(c: Context) {
            Glide.get(c).clearMemory()
        }

        override fun onStop(context: Fragment) {
            Glide.with(context).onStop()
        }

        override fun displayImage(context: Fragment, path: String, imageView: ImageView?, simpleTarget: MySimpleTarget) {
            // imageView is nullable but must be non-null here, since the !! throws before any load
            // starts; asBitmap makes a GIF path show as a single still frame.
            Glide.with(context).asBitmap().load(path).listener(BitmapLoadListener(simpleTarget)).into(imageView!!)
        }

        override fun displayGifImage(context: Fragment, path: String, imageView: ImageView?, simpleTarget: MySimpleTarget) {
            // Same as displayImage but decodes to a GifDrawable so the animation plays; the same
            // non-null requirement on imageView holds.
            Glide.with(context).asGif().load(path).listener(GifLoadListener(simpleTarget)).into(imageView!!)
        }

        /**
         * Tells simpleTarget about each outcome: onResourceReady() on success, onLoadFailed(null) on failure. Both
         * callbacks return false on either outcome.
         */
        class BitmapLoadListener(private val simpleTarget: MySimpleTarget) : RequestListener<Bitmap> {
            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                simpleTarget.onResourceReady()
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                simpleTarget.onLoadFailed(null)
                return false
            }
        }

        /**
         * Mirrors BitmapLoadListener for GIFs; returning false lets Glide go on to set the
         * drawable or error state on the target itself, and the GlideException is dropped rather
         * than passed on.
         */
        class GifLoadListener(private val simpleTarget: MySimpleTarget) : RequestListener<GifDrawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                simpleTarget.onLoadFailed(null)
                return false
            }

            override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                simpleTarget.onResourceReady()
                return false
            }
        }
    }
}
