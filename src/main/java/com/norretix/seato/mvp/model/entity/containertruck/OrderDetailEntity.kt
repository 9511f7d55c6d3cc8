/*
 * Holds one container-truck order's detail as Gson reads it from JSON: order and shipping-space
 * codes, the start address, port and yard, vessel and voyage, contact, price, images, and nested
 * per-container prices and truck entries. @SerializedName maps each JSON key to its property,
 * while type and status carry no annotation and so read the keys "type" and "status". Being
 * Serializable, it can go through Java serialization only when its nested entity objects are
 * serializable too.
 */
package com.norretix.seato.mvp.model.entity.containertruck

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills these properties reflectively without running this constructor, so a key absent from
 * the JSON leaves its property null despite the non-null type. The container_price_info JSON
 * object becomes the containers map, keyed by that object's own key strings.
 */
data class OrderDetailEntity(
    @SerializedName("order_code")
     var orderId: String,

    @SerializedName("orders_shipping_code")
     var shippingSpaceOrderId: String,

     @SerializedName("start_province_name")
     var startProvinceName: String,

     @SerializedName("start_city_name")
     var startCityName: String,

     @SerializedName("start_dist_name")
     var startDistName: String,

     @SerializedName("start_street_name")
     var startStreetName: String,

     @SerializedName("start_address")
     var startAddress: String,

     @SerializedName("start_area_id")
     var startAreaId: String,

     @SerializedName("port_name")
     var portName: String,

     @SerializedName("port_area_name")
     var portAreaName: String,

     @SerializedName("container_yard_name")
     var yardName: String,

     @SerializedName("shipping_no")
     var shippingNo: String,

     @SerializedName("goods_img")
     var goodsImage: String,

     @SerializedName("container_img")
     var containerImage: String,

     @SerializedName("ship_name")
     var shipName: String,

     @SerializedName("voyage_number")
     var voyageNumber: String,

     @SerializedName("truename")
     var trueName: String,

     @SerializedName("telephone")
     var mobile: String,

     @SerializedName("end_port_at")
     var endPortTime: String,

     @SerializedName("total_price")
     var totolPrice: String,

     var type: Int,

     var status: Int,

     @SerializedName("users_payer_id")
     var financialId: String,

     @SerializedName("container_price_info")
     var containers: Map<String, OrderDetailContainerEntity>,

     @SerializedName("orders_truck_list")
     var trucks: List<OrderDetailTruckEntity>

 ): Serializable
