package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 新年红包活动：status 为 2 时活动进行中，isFrame 为 0 时弹出红包框
 */
data class NewYearRedPackageBean(
    var status: Int,
    @SerializedName("is_frame")
    var isFrame: Int
) : Serializable
