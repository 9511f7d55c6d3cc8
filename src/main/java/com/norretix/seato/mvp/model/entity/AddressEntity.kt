package com.norretix.seato.mvp.model.entity

import com.google.gson.a.c

import java.io.Serializable

/**
 * All thirteen properties are non-null Strings, ids included. Equality compares every one, so two
 * addresses that differ only in mobile are unequal.
 */
data class AddressEntity(
        var id: String,
        @c(a = "province_id")
        var startProvinceId: String,
        @c(a = "province_name")
        var startProvinceName: String,
        @c(a = "city_id")
        var startCityId: String,
        @c(a = "city_name")
        var startCityName: String,
        @c(a = "dist_id")
        var startDistId: String,
        @c(a = "dist_name")
        var startDistName: String,
        @c(a = "street_id")
        var startStreetId: String,
        @c(a = "street_name")
        var startStreetName: String,
        @c(a = "address")
        var startAddress: String,
        @c(a = "area_id")
        var areaId: String,
        @c(a = "truename")
        var trueName: String,
        @c(a = "telephone")
        var mobile: String) : Serializable
