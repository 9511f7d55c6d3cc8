/*
 * Holds one container-truck order as read from JSON through Gson. Each annotation ties a
 * snake_case key to a property whose name may differ, such as order_code to orderId. Prices stay
 * strings and both status fields stay raw integers, so formatting them and reading their meaning
 * are left to the code that uses this class.
 */
package com.norretix.seato.mvp.model.entity.containertruck

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * id has no annotation, so Gson reads it from the key id. Gson fills the fields without running
 * this constructor, so a key missing from the JSON leaves its property null even though the type
 * is non-null.
 */
data class OrderEntity(var id: String,
                       @SerializedName(value = "order_code")
                       var orderId: String,
                       @SerializedName(value = "orders_shipping_code")
                       var shippingOrderId: String,
                       @SerializedName(value = "start_province_name")
                       var startProvinceName: String,
                       @SerializedName(value = "start_city_name")
                       var startCityName: String,
                       @SerializedName(value = "start_dist_name")
                       var startDistName: String,
                       @SerializedName(value = "start_street_name")
                       var startStreetName: String,
                       @SerializedName(value = "start_address")
                       var startAddress: String,
                       @SerializedName(value = "port_name")
                       var portName: String,
                       @SerializedName(value = "port_area_name")
                       var portAreaName: String,
                       @SerializedName(value = "container_yard_name")
                       var yardName: String,
                       @SerializedName(value = "total_price")
                       var totalPrice: String,
                       @SerializedName(value = "receipt_price")
                       var receiptPrice: String,
                       @SerializedName(value = "status")
                       var status: Int,
                       @SerializedName(value = "created_at")
                       var createdAt: String,
                       @SerializedName(value = "receipt_status")
                       var receiptStatus: Int,
                       @SerializedName(value = "users_payer_id")
                       var financialId: String): Serializable {
}
