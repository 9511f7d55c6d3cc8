/*
 * Holds the result of creating an order, where orderId is read from the order_code JSON key.
 */
package com.norretix.seato.mvp.model.entity.shippingspace

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CreateOrderEntity(
        var id: String,
        @SerializedName("order_code")
        var orderId: String
) : Serializable
