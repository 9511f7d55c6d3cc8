/*
 * Holds one shipping order's detail record as Gson reads it from JSON, with each property bound to
 * a snake_case key through @SerializedName. Every value, including weights, counts and dates, is
 * kept as a String, except status and logisticsStatus, which are Int, so callers must parse any
 * numbers or dates themselves.
 */
package com.norretix.seato.mvp.model.entity.shippingspace

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * As a data class, equals, hashCode, toString and copy cover all 28 constructor properties, so two
 * records that differ only in updatedAt are unequal. The id property has no annotation, so Gson
 * matches it to the JSON key id by name. Java serialization works because every property is a
 * String or an Int.
 */
data class OrderDetailInputInfoEntity(

        var id : String,

        @SerializedName("orders_shipping_id")
        var shippingId:String,

        @SerializedName("order_code")
        var orderId:String,

        @SerializedName("shipper")
        var shipper:String,

        @SerializedName("consignee")
        var consignee:String,

        @SerializedName("notify_party")
        var notifyParty:String,

        @SerializedName("pre_carriage")
        var preCarriage:String,

        @SerializedName("receipt_place")
        var receiptPlace:String,

        @SerializedName("delivery_place")
        var deliveryPlace:String,

        @SerializedName("destination")
        var destination:String,

        @SerializedName("container")
        var container :String,

        @SerializedName("seal_no")
        var sealNo :String,

        @SerializedName("marks_no")
        var marksNo :String,

        @SerializedName("package_no")
        var packageNo :String,

        @SerializedName("package_kind")
        var packageKind :String,

        @SerializedName("gross_weight")
        var groossWeight :String,

        @SerializedName("measurement")
        var measurement :String,

        @SerializedName("container_total_number")
        var containerTotalNumber :String,

        @SerializedName("prepaid")
        var prepaid :String,

        @SerializedName("prepaid_at")
        var prepaidAt:String,

        @SerializedName("issue_place")
        var issuePlace :String,

        @SerializedName("original_no")
        var ooriginalNo :String,

        @SerializedName("status")
        var status:Int,

        @SerializedName("status_logistics")
        var logisticsStatus:Int,

        @SerializedName("created_at")
        var createdAt:String,

        @SerializedName("updated_at")
        var updatedAt:String,

        @SerializedName("shipping_no")
        var shippingNo:String,

        @SerializedName("confirm_sail_date")
        var confirmSailDate:String):
        Serializable
