/*
 * Gson fills id, name and price by property name and the rest from snake_case keys. entAt takes
 * end_at, and the dates and price stay unparsed strings.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RedPackageEntity(
    var id: String,
    /*名字*/
    var name: String,
    var price: String,
    /**有效期开始时间*/
    @SerializedName(value = "start_at")
    var startAt: String,
    /**有效期结束时间*/
    @SerializedName(value = "end_at")
    var entAt: String,

    /**是否过期*/
    @SerializedName(value = "is_expire")
    var isExpire: Int
) : Serializable
