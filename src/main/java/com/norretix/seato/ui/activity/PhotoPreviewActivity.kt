package com.norretix.seato.ui.activity

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.ImageView

import com.bumptech.glide.e.a.i
import com.bumptech.glide.e.f
import com.bumptech.glide.e_2
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.d.c
import com.previewlibrary.GPreviewActivity
import com.previewlibrary.b

/**
 * Registers the preview's image loader right after the base setup, before anything else in this
 * screen runs.
 */
class PhotoPreviewActivity : GPreviewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b.a().a(ImageLoader())
    }

    class ImageLoader : com.previewlibrary.a.a {

        override fun a(c: Context) {
            e_2.a(c).f()
        }

        override fun a(context: Fragment) {
            e_2.a(context).d()
        }

        override fun a(context: Fragment, path: String, imageView: ImageView?, simpleTarget: com.previewlibrary.a.b) {
            // Throws if the preview passes a null ImageView, since the view is required to show
            // the image.
            e_2.a(context).f().a(path).a(BitmapLoadListener(simpleTarget)).a(imageView!!)
        }

        override fun b(context: Fragment, path: String, imageView: ImageView?, simpleTarget: com.previewlibrary.a.b) {
            e_2.a(context).g().a(path).a(GifLoadListener(simpleTarget)).a(imageView!!)
        }

        /**
         * Tells simpleTarget about each outcome: a() on success, a(null) on failure. Both
         * callbacks return false on either outcome.
         */
        class BitmapLoadListener(private val simpleTarget: com.previewlibrary.a.b) : f<Bitmap> {
            override fun a(resource: Bitmap?, model: Any?, target: i<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                simpleTarget.a()
                return false
            }

            override fun a(e: GlideException?, model: Any?, target: i<Bitmap>?, isFirstResource: Boolean): Boolean {
                simpleTarget.a(null)
                return false
            }
        }

        class GifLoadListener(private val simpleTarget: com.previewlibrary.a.b) : f<c> {
            override fun a(e: GlideException?, model: Any?, target: i<c>?, isFirstResource: Boolean): Boolean {
                simpleTarget.a(null)
                return false
            }

            override fun a(resource: c?, model: Any?, target: i<c>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                simpleTarget.a()
                return false
            }
        }
    }
}
