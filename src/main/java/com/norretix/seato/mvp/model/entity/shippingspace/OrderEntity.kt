/*
 * Holds one order record read from JSON by Gson, where each @SerializedName maps a snake_case key
 * onto a camelCase property. The properties id and image carry no annotation, so they bind to JSON
 * keys with exactly those names. Implementing Serializable lets a whole order be passed through
 * Java serialization.
 */
package com.norretix.seato.mvp.model.entity.shippingspace

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Money amounts are kept as strings, except exchangeRate, which is a Double. Status-like fields
 * are Int codes. The "order_code" key fills orderId, while id comes from the separate "id" key.
 */
data class OrderEntity(var id:String,
                       @SerializedName("order_code")var orderId:String,
                       @SerializedName("shipping_id")var shippingId:String,
                       @SerializedName("start_port_name")var startPortName:String,
                       @SerializedName("end_port_name")var endPortName:String,
                       @SerializedName("sail_date")var sailDate:String,
                       @SerializedName("sail_week")var sailWeek:String,
                       var image:String,
                       @SerializedName("price_type")var priceType:Int,
                       @SerializedName("exchange_rate")var exchangeRate:Double,
                       @SerializedName("is_deposit")var isDeposit:Int,
                       @SerializedName("deposit_price")var depositPrice:String,
                       @SerializedName("total_price")var totalPrice:String,
                       @SerializedName("total_price_rmb")var totalPriceRMB:String,
                       @SerializedName("receipt_price")var receiptPrice:String,
                       @SerializedName("status")var status:Int,
                       @SerializedName("pay_status")var payStatus:Int,
                       @SerializedName("change_status") var changeStatus:Int,
                       @SerializedName("logistics_status_name")var logisticsStatusName:String,
                       @SerializedName("created_at") var createdAt:String,
                       @SerializedName("receipt_status")var receiptStatus:Int) :
        Serializable
