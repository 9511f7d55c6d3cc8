/*
 * Holds one discounted sailing as Gson decodes it from snake_case keys: Long timestamps for now,
 * start and end, sailing date and weekday as text, port names, a remaining count and an Int
 * is_collect value.
 */
package com.norretix.seato.mvp.model.entity.shippingspace

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DiscountEntity(
    var id: String,
    @SerializedName("now_at")
    var currentAt: Long,
    @SerializedName("start_at")
    var startAt: Long,
    @SerializedName("end_at")
    var endAt: Long,
    @SerializedName("sail_date")
    var sailDate: String,
    @SerializedName("sail_week")
    var sailWeek: String,
    var image: String,
    @SerializedName("start_port_name")
    var startPortName: String,
    @SerializedName("end_port_name")
    var endPortName: String,
    @SerializedName("rest_number")
    var restNumber: Int,
    @SerializedName("is_collect")
    var isCollect: Int
) : Serializable
