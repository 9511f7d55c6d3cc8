/*
 * Holds one balance record decoded by Gson: "order_code" goes into orderId, "finish_at" into
 * finishAt, and the other fields match keys by name.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * money and finishAt stay Strings, as received. type, plus and status are raw integer codes that
 * this class does not interpret.
 */
data class BalanceRecordEntity(var id: String,
                               @SerializedName("order_code")
                               var orderId: String,
                               var name: String,
                               var type: Int,
                               var plus: Int,
                               var money: String,
                               var remark: String,
                               var status: Int,
                               @SerializedName("finish_at")
                               var finishAt: String) : Serializable
