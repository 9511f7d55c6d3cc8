/*
 * Holds one bank card record built from JSON by Gson: the bank, opening branch, card number,
 * holder's name, ID card number and an Int type, plus province, city and district ids and names.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * SerializedName maps snake_case JSON keys onto these properties, e.g. truename to name and
 * dist_id to areaId; Serializable allows Java object serialization.
 */
data class BankCardEntity(
        var id: String,
        @SerializedName("bank_id") var bankId: String,
        var bank: String,
        @SerializedName("open_bank") var openBank: String,
        @SerializedName("bank_card") var bankCard: String,

        @SerializedName("truename") var name: String,
        var idcard: String,
        var type: Int,

        @SerializedName("province_id") var provinceId: String,

        @SerializedName("province_name") var provinceName: String,

        @SerializedName("city_id") var cityId: String,
        @SerializedName("city_name") var cityName: String,

        @SerializedName("dist_id") var areaId: String,
        @SerializedName("dist_name") var areaName: String
): Serializable
