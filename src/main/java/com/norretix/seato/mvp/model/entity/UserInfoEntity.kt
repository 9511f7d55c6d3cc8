/*
 * Holds a user's profile as parsed by Gson, renaming several JSON keys onto clearer field names.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserInfoEntity(
    @SerializedName("telephone")
    var mobile: String,
    var name: String,
    var avatar: String,
    @SerializedName("account_money")
    var balance: String,// 账户余额
    @SerializedName("envelope_money")
    var redPackage: String,// 红包余额
    @SerializedName("is_account_password")
    var isSetPayPassword: Int,
    @SerializedName("allow_withdraw_money")
    var allowWithdrawMoney: String
) : Serializable
