/*
 * Holds one discounted route offer as Gson reads it from JSON, with SerializedName mapping each
 * snake_case key onto a property, and is Serializable so the whole object can be written out and
 * restored as one value.
 */
package com.norretix.seato.mvp.model.entity.containertruck

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Keys without SerializedName (id, title and price) must match the property names exactly;
 * total_rest_num lands in num, and both prices stay strings as received.
 */
data class PreferentialEntity(
        var id: String,
        var title: String,
        @SerializedName("port_name")
        var portName: String,
        @SerializedName("end_province_name")
        var endProvinceName: String,
        @SerializedName("end_city_name")
        var endCityName: String,
        @SerializedName("start_province_name")
        var startProvinceName: String,
        @SerializedName("start_city_name")
        var startCityName: String,
        @SerializedName("img")
        var image: String,
        @SerializedName("now_at")
        var currentTime: Long,
        @SerializedName("start_at")
        var startTime: Long,
        @SerializedName("end_at")
        var endTime: Long,
        @SerializedName("start_week")
        var startWeek: String,
        @SerializedName("end_week")
        var endWeek: String,
        @SerializedName("total_rest_num")
        var num: Int,
        @SerializedName("origin_price")
        var originPrice: String,
        var price: String
): Serializable
