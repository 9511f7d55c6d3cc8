/*
 * Configures Glide for the whole app: applyOptions sets the default request options, a disk cache
 * in an image folder and a size-limited memory cache, and scanning the manifest for modules is
 * turned off.
 */
package com.norretix.seato.glide

import android.content.Context
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.module.GlideModule
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 *  Glide 配置模块类
 */
class CustomGlideModule : AppGlideModule(), GlideModule {

    /**
     * Glide calls this once while it builds its singleton, before any image is loaded.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Integer.MIN_VALUE 即 Target.SIZE_ORIGINAL，按原图尺寸加载
        var requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .format(DecodeFormat.PREFER_RGB_565)
                .override(Integer.MIN_VALUE)

        // Every load inherits these options unless its own request overrides them.
        builder.setDefaultRequestOptions(requestOptions)

        // 将缓存图片放到外部存储卡上
        val cacheLocation = (context.externalCacheDir ?: context.cacheDir).path + "/image"
        // 分配500M磁盘空间用于储存图片
        builder.setDiskCache(DiskLruCacheFactory(cacheLocation, 500 * 1024 * 1024.toLong()))
        // 分配20M内存用于缓存图片
        builder.setMemoryCache(LruResourceCache(20 * 1024 * 1024.toLong()))
    }

    /**
     * Returning false stops Glide from looking for GlideModule entries in AndroidManifest.xml.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
