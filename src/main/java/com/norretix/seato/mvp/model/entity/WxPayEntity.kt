/*
 * Holds payment parameters read by Gson; each annotated field takes its value from the lower-case
 * JSON key shown.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * timestamp and sign have no annotation, so Gson matches them by their own field names.
 */
data class WxPayEntity(
        @SerializedName("appid") var appId: String,
        @SerializedName("partnerid") var partnerId: String,
        @SerializedName("prepayid") var prepayId: String,
        @SerializedName("package") var packageStr: String,
        @SerializedName("noncestr") var nonceStr: String,
        var timestamp: String,
        var sign: String
) : Serializable
