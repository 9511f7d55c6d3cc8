/*
 * Holds one truck order's details as Gson parses them from JSON, where SerializedName maps
 * snake_case keys onto camelCase properties and unannotated properties use their own names as
 * keys. Implementing Serializable lets the whole object be written out with Java serialization.
 */
package com.norretix.seato.mvp.model.entity.containertruck

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson reads rangeWeight, divideWeight and the three status fields as JSON numbers, while weight
 * and totalPrice are kept as strings.
 */
data class OrderDetailTruckEntity(
    var id: String,
    @SerializedName("driver_uid")
    var driverId: String,
    @SerializedName("driver_truename")
    var driverName: String,
    @SerializedName("driver_telephone")
    var driverMobile: String,
    @SerializedName("plate_number")
    var plateNumber: String,
    var name: String,
    @SerializedName("category_id")
    var categoryId: String,
    @SerializedName("loading_at")
    var loadingAt: String,
    @SerializedName("range_weight")
    var rangeWeight: Int,
    @SerializedName("divide_weight")
    var divideWeight: Int,
    var weight: String,
    @SerializedName("total_price")
    var totalPrice: String,
    var remark: String,
    var status: Int,
    @SerializedName("cancel_status")
    var cancelStatus: Int,
    @SerializedName("logistics_category_name")
    var logisticsCategoryName: String,
    @SerializedName("logistics_status")
    var logisticsStatus: Int
) : Serializable
