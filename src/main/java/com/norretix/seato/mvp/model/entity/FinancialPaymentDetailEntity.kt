/*
 * Serializable Gson model that carries an id, uid, name and mobile number.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * mobile is read from and written to the JSON key telephone.
 */
data class FinancialPaymentDetailEntity(var id: String, var uid: String, var name: String, @SerializedName("telephone") var mobile: String): Serializable
