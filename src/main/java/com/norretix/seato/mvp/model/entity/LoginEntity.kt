package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 登录信息，保存后下次启动由 AppManager 读回
 */
data class LoginEntity(
    var token: String,
    @SerializedName(value = "mobile", alternate = ["telephone"])
    var mobile: String,
    var name: String,
    var avatar: String
) : Serializable
