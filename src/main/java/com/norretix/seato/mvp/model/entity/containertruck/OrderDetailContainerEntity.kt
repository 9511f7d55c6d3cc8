/*
 * Holds one container line of an order detail, built by Gson from JSON, with snake_case keys
 * mapped through SerializedName and Serializable allowing Java serialization.
 */
package com.norretix.seato.mvp.model.entity.containertruck

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Counts and weight are Ints, but the three prices are kept as the received strings, so any
 * arithmetic must parse them first.
 */
data class OrderDetailContainerEntity(
        @SerializedName("category_id")
        var categoryId: String,

        var name: String,

        @SerializedName("divide_weight")
        var divideWeight :Int,

        var num : Int,

        @SerializedName("large_num")
        var largeNum : Int,

        var price : String,

        @SerializedName("large_price")
        var largePrice : String,

        @SerializedName("total_price")
        var totalPrice : String


) : Serializable
