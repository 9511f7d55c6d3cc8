/*
 * Holds one shipping container as Gson decodes it, mapping snake_case keys to properties; price
 * stays a String and number an Int.
 */
package com.norretix.seato.mvp.model.entity.shippingspace

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DetailShippingContainerEntity(
    @SerializedName("shipping_container_id")
    var id: String,
    var image: String,
    @SerializedName("category_id")
    var categoryId: String,
    var name: String,
    var number: Int,
    @SerializedName("price_type")
    var priceType: Int,
    var price: String
) : Serializable
