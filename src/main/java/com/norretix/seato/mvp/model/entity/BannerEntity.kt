/*
 * Describes one banner from JSON, with the keys relation_id and img read into relationId and
 * image.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable, so an instance can be written with Java object serialization.
 */
data class BannerEntity(
        var id: String,
        var type: Int,
        var url: String,
        @SerializedName("relation_id")
        var relationId: String,
        @SerializedName("img")
        var image: String
) : Serializable
