/*
 * Holds a created order's id and code, read from JSON by Gson.
 */
package com.norretix.seato.mvp.model.entity.containertruck

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * orderId is filled from the JSON key order_code.
 */
data class CreateOrderEntity(
    var id: String,
    @SerializedName(value = "order_code")
    var orderId: String
) : Serializable
