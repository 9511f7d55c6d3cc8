/*
 * Holds one ad entry from JSON: ad_name fills name, img fills image, relation_id fills relationId,
 * and created_at fills createdAt as a plain String.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * id is an Int here, while the other entities in this package hold it as a String.
 */
data class CircleEntity(
        var id: Int,
        var type: Int,
        var url: String,
        @SerializedName("ad_name")
        var name: String,
        @SerializedName("relation_id")
        var relationId: String,
        @SerializedName("img")
        var image: String,
        @SerializedName("created_at")
        var createdAt: String
) : Serializable
