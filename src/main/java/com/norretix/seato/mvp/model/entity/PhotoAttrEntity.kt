/*
 * Hands the preview library one image URL, its on-screen bounds and a video URL through
 * IThumbViewInfo, which is Parcelable. writeToParcel writes url, bounds and videoUrl in that
 * order, and CREATOR rebuilds the entity with the Parcel constructor, which reads them back in the
 * same order.
 */
package com.norretix.seato.mvp.model.entity

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

import com.previewlibrary.enitity.IThumbViewInfo

/**
 *  图片放大浏览
 */
data class PhotoAttrEntity( private var url: String,
                            private var bounds: Rect,
                            private val videoUrl: String) : IThumbViewInfo {

    /**
     * Each read is forced non-null with !!, so a parcel carrying a null string or Rect throws
     * instead of producing an entity.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(Rect::class.java.getClassLoader())!!,
        parcel.readString()!!) {
    }

    override fun getUrl(): String {
        return url
    }

    override fun getBounds(): Rect {
        return bounds
    }

    override fun getVideoUrl(): String {
        return videoUrl
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeParcelable(bounds, flags)
        parcel.writeString(videoUrl)
    }

    companion object CREATOR : Parcelable.Creator<PhotoAttrEntity> {
        override fun createFromParcel(parcel: Parcel): PhotoAttrEntity {
            return com.norretix.seato.mvp.model.entity.PhotoAttrEntity(parcel)
        }

        override fun newArray(size: Int): Array<PhotoAttrEntity?> {
            return arrayOfNulls(size)
        }
    }

}
