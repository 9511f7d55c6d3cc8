/*
 * Holds one container's price line in an order as Gson decodes it, keeping price and total_price
 * both as Strings.
 */
package com.norretix.seato.mvp.model.entity.shippingspace

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OrderDetailContainerPriceEntity(
    @SerializedName("shipping_container_id")
    var id: String,
    @SerializedName("category_id")
    var categoryId: String,
    var name: String,
    var num: Int,
    @SerializedName("price_type")
    var priceType: Int,
    var price: String,
    @SerializedName("total_price")
    var totalPrice: String
) : Serializable
