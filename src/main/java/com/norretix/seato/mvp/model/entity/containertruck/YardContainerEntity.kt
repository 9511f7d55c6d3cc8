/*
 * Holds one yard container as Gson reads it from JSON, with SerializedName mapping the snake_case
 * keys onto camelCase properties.
 */
package com.norretix.seato.mvp.model.entity.containertruck

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All prices stay strings, while weight and num are Int.
 */
data class YardContainerEntity(
        var id: String,
        @SerializedName("category_id")
        var categoryId: String,
        var name: String,
        var image: String,
        var price: String,
        @SerializedName("large_price")
        var largePrice: String,
        var weight: Int,
        var num: Int,
        @SerializedName("origin_price")
        var originPrice: String
) : Serializable
