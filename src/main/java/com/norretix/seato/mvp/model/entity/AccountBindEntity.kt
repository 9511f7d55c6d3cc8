/*
 * Serializable bundle of the three account bindings, read from the JSON keys tel, qq and wxchat.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AccountBindEntity(
    @SerializedName(value = "tel")
    var mobile: AccountBindMobileEntity,
    @SerializedName(value = "qq")
    var qq:AccountBindQQEntity,
    @SerializedName(value = "wxchat")
    var wx:AccountBindWxEntity
):Serializable
