/*
 * Holds the details for issuing an invoice. Gson parses it from JSON, and the SerializedName
 * annotations map the snake_case keys onto the camelCase properties. It is Serializable, so a
 * whole instance can go through Java serialization.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The property pagerType is filled from the JSON key paper_type, so it can be renamed freely, but
 * changing the annotation value breaks parsing.
 */
data class OpenInvoiceDetailEntity(
    /**发票抬头类型*/
    @SerializedName(value = "title_type")
    var titleType: Int,
    /**纸质票类型*/
    @SerializedName(value = "paper_type")
    var pagerType: Int,
    /**发票类型*/
    @SerializedName(value = "receipt_type")
    var receiptType: Int,

    @SerializedName(value = "company")
    var company: String,

    @SerializedName(value = "content")
    var content: String,

    @SerializedName(value = "tax_number")
    var taxNumber: String,

    @SerializedName(value = "bank")
    var bank: String,

    @SerializedName(value = "bank_card")
    var bankCard: String,

    @SerializedName(value = "truename")
    var truename: String,

    @SerializedName(value = "telephone")
    var telephone: String,

    @SerializedName(value = "address")
    var address: String,

    @SerializedName(value = "company_telephone")
    var companyTelephone: String,

    @SerializedName(value = "company_address")
    var companyAddress: String,

    @SerializedName(value = "email")
    var email: String
): Serializable
