/*
 * Holds one container-truck driver record: start address, port and yard, driver and plate, load
 * details, price and status codes. Gson fills it from JSON, and @SerializedName maps snake_case
 * keys such as "driver_truename" onto these properties. Unannotated ones such as id, weight and
 * status match keys by their own names. Serializable lets Java serialization write the whole
 * object.
 */
package com.norretix.seato.mvp.model.entity.containertruck

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * As a data class, equals, hashCode and copy cover all 25 constructor properties. Weight,
 * totalPrice and loadingAt stay as Strings, so no number or date parsing happens here. The three
 * status fields are Int codes.
 */
data class DriverDetailEntity(
    var id: String,
    
    @SerializedName("start_province_name")
    var startProvinceName: String,
    
    @SerializedName("start_city_name")
    var startCityName: String,
    
    @SerializedName("start_dist_name")
    var startDistName: String,
    
    @SerializedName("start_street_name")
    var startStreetName: String,
    
    @SerializedName("start_address")
    var startAddress:String,
    
    @SerializedName("port_name")
    var portName: String,
    
    @SerializedName("port_area_name")
    var portAreaName: String,
    
    @SerializedName("container_yard_name")
    var yardName: String,
    
    @SerializedName("driver_uid")
    var driverUid:String,
    
    @SerializedName("driver_truename")
    var driverName: String,
    
    @SerializedName("driver_telephone")
    var dirverMobile: String,
    
    @SerializedName("plate_number")
    var plateNumber: String,
    
    var name: String,
    
    @SerializedName("loading_at")
    var loadingAt: String,
    
    var weight: String,
    
    @SerializedName("total_price")
    var totalPrice: String,
    
    var remark: String,
    
    var status: Int,
    
    @SerializedName("cancel_status")
    var cancelStatus: Int,
    
    @SerializedName("logistics_category_id")
    var logisticsCategoryId: String,
    
    @SerializedName("logistics_category_name")
    var logisticsCategoryName: String,
    
    @SerializedName("logistics_status")
    var logisticsStatus: Int,
    
    var image: String,
    
    @SerializedName("updated_at")
    var updatedAt: String
):
    Serializable
