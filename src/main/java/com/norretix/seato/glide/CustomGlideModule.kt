package com.norretix.seato.glide

import android.content.Context
import com.bumptech.glide.c.a as AppGlideModule
import com.bumptech.glide.e.g as RequestOptions
import com.bumptech.glide.f_2 as GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.b.d as DiskLruCacheFactory
import com.bumptech.glide.load.engine.b.g as LruResourceCache
import com.bumptech.glide.load.engine.i as DiskCacheStrategy

/**
 *  Glide 配置模块类
 */
class CustomGlideModule : AppGlideModule() {

    /**
     * Sizes below are in bytes. toLong() binds to the last 1024 only, so 500 * 1024 stays Int and
     * the product is Long: 524,288,000 bytes on disk, 20,971,520 bytes in memory.
     */
    override fun a(context: Context, builder: GlideBuilder) {
        // Integer.MIN_VALUE 即 Target.SIZE_ORIGINAL，按原图尺寸加载
        var requestOptions = RequestOptions()
                .b(DiskCacheStrategy.a)
                .b(true)
                .a(DecodeFormat.PREFER_RGB_565)
                .a(Integer.MIN_VALUE)

        builder.a(requestOptions)

        // 将缓存图片放到外部存储卡上
        val cacheLocation = context.externalCacheDir.path + "/image"
        // 分配500M磁盘空间用于储存图片
        builder.a(DiskLruCacheFactory(cacheLocation, 500 * 1024 * 1024.toLong()))
        // 分配20M内存用于缓存图片
        builder.a(LruResourceCache(20 * 1024 * 1024.toLong()))
    }

    override fun c(): Boolean {
        return false
    }
}
