/*
 * Holds the detail record of one shipping-space listing as Gson decodes it from JSON, with
 * @SerializedName mapping each snake_case key onto a Kotlin property. Implementing Serializable
 * lets a whole instance be put into an Intent extra or Bundle and passed between screens. The
 * is_transfer, is_deposit and is_collect flags arrive as Int values, not Boolean.
 */
package com.norretix.seato.mvp.model.entity.shippingspace

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is a non-null var with no default. Gson builds such a class without calling its
 * constructor, so each key must be present in the JSON for the non-null types to hold. now_at,
 * start_at and end_at decode to Long, while customs_at and port_at stay String.
 */
data class DetailInfoEntity(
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

        @SerializedName("company_ship_name")
        var companyShipName: String,
        @SerializedName("company_ship_name_en")
        var companyShipNameEnglish: String,
        var telephone: String,
        var email: String,

        @SerializedName("ship_name")
        var shipName: String,
        @SerializedName("ship_english")
        var shipNameEnglish: String,
        @SerializedName("ship_code")
        var shipCode: String,
        @SerializedName("start_wharf")
        var startWharf: String,

        @SerializedName("end_wharf")
        var endWharf: String,
        var voyage: String,
        @SerializedName("voyage_number")
        var voyageNumber: String,

        @SerializedName("is_transfer")
        var isTransfer: Int,

        @SerializedName("transfer_port")
        var transferPort: String,
        var route: String,

        @SerializedName("customs_at")
        var customsAt: String,

        @SerializedName("port_at")
        var portAt: String,
        var remark: String,

        @SerializedName("is_deposit")
        var isDeposit: Int,

        @SerializedName("deposit_percent")
        var depositPercent: Int,
        @SerializedName("exchange_rate")
        var exchangeRate: Double,

        @SerializedName("rest_number")
        var restNumber: Int,

        @SerializedName("is_collect")
        var isCollect: Int) : Serializable
