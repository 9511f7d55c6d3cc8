/*
 * Carries one booked shipping space, parsed by Gson from JSON whose snake_case keys SerializedName
 * maps onto these properties.
 */
package com.norretix.seato.mvp.model.entity.containertruck

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The order_code key lands in orderId; only id is matched by its own name.
 */
data class ShippingSpaceEntity(
        var id: String,
        @SerializedName("order_code")
        var orderId: String,
        @SerializedName("shipping_id")
        var shippingId: String,
        @SerializedName("start_port_name")
        var startPortName: String,
        @SerializedName("end_port_name")
        var endPortName: String,
        @SerializedName("sail_date")
        var sailDate: String,
        @SerializedName("sail_week")
        var sailWeek: String
): Serializable
