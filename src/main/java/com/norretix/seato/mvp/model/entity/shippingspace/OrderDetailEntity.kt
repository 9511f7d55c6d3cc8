/*
 * Holds one shipping-space order's detail as Gson builds it from JSON, with each property bound to
 * a snake_case key through @SerializedName. Money amounts arrive as strings, while rates,
 * percentages and status flags arrive as numbers. Logistics entries, per-key container and extra
 * price maps, and user-filled input come nested in the same object.
 */
package com.norretix.seato.mvp.model.entity.shippingspace

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills fields by reflection, so a property can still be null when its key is missing, even
 * though Kotlin types it as non-null. Java serialization succeeds only if every nested runtime
 * value is also serializable.
 */
data class OrderDetailEntity(
    var id : String,
    @SerializedName("shipping_id")
    var shippingId: String,
    @SerializedName("order_code")
    var orderId: String,
    @SerializedName("container_price")
    var containerPrice: String,
    @SerializedName("extra_price")
    var extraPrice: String,
    @SerializedName("price_type")
    var priceType: Int,
    @SerializedName("exchange_rate")
    var exchangeRate: Double,
    @SerializedName("is_deposit")
    var isDeposit: Int,
    @SerializedName("deposit_percent")
    var depositPercent: Int,
    @SerializedName("deposit_price")
    var depositPrice: String,
    @SerializedName("total_price")
    var totalPrice: String,
    @SerializedName("total_price_rmb")
    var totalPriceRMB: String,
    @SerializedName("discount_price")
    var discountPrice: String,
    @SerializedName("balance_price")
    var balancePrice: String,
    @SerializedName("status")
    var status: Int,
    @SerializedName("pay_status")
    var payStatus: Int,
    @SerializedName("change_status")
    var changeStatus: Int,
    @SerializedName("logistics_list")
    var logistics: List<OrderDetailInputInfoLogisticsEntity>,
    @SerializedName("logistics_status")
    var logisticsStatus: String,
    @SerializedName("logistics_status_name")
    var logisticsStatusName: String,
    @SerializedName("extra_img")
    var extraImage: String,
    @SerializedName("total_refund_price")
    var refundPrice: String,
    @SerializedName("redress_price")
    var redressPrice: String,
    @SerializedName("replace_new_order_code")
    var replaceOrderId: String,
    @SerializedName("container_price_info")
    var containerPriceInfo: MutableMap<String, OrderDetailContainerPriceEntity>,
    @SerializedName("extra_price_info")
    var extraPriceInfo: MutableMap<String, DetailExtraPriceEntity>,
    @SerializedName("user_fill_info")
    var inputInfo: OrderDetailInputInfoEntity
): Serializable
