/*
 * Carries one address decoded from JSON by Gson, from province, city, district and street down to
 * the free-text address, plus an area id, a contact name and a phone number.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Each property takes a differently named JSON key; for example "telephone" fills mobile and
 * "province_id" fills startProvinceId. Gson sets the fields by reflection, so a missing key can
 * leave a non-null String holding null.
 */
data class AddressEntity(
        var id: String,
        @SerializedName("province_id")
        var startProvinceId: String,
        @SerializedName("province_name")
        var startProvinceName: String,
        @SerializedName("city_id")
        var startCityId: String,
        @SerializedName("city_name")
        var startCityName: String,
        @SerializedName("dist_id")
        var startDistId: String,
        @SerializedName("dist_name")
        var startDistName: String,
        @SerializedName("street_id")
        var startStreetId: String,
        @SerializedName("street_name")
        var startStreetName: String,
        @SerializedName("address")
        var startAddress: String,
        @SerializedName("area_id")
        var areaId: String,
        @SerializedName("truename")
        var trueName: String,
        @SerializedName("telephone")
        var mobile: String) : Serializable
