/*
 * Carries unpaid counts read from JSON, as a total plus shipping and truck figures.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UnpayCountEntity(
    @SerializedName("total_num")
    var totalCount: Int,
    @SerializedName("shipping_num")
    var shippingCount: Int,
    @SerializedName("truck_num")
    var truckCount: Int
): Serializable
