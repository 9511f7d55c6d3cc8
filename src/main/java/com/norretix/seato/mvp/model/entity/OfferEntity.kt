/*
 * Holds one offer as read by Gson. Each annotated property reads its named JSON key, while id and
 * image read keys matching their own names.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Both views and likes use OfferPeopleEntity, so like entries are also read from view_-prefixed
 * keys. The price totals stay strings, while exchangeRate is read as a Double.
 */
data class OfferEntity(
        var id: String,
        @SerializedName("shipping_id") var shippingId: String,
        @SerializedName("start_port_name") var startPortName: String,
        @SerializedName("end_port_name") var endPortName: String,
        @SerializedName("sail_date") var sailDate: String,
        @SerializedName("sail_week") var sailWeek: String,
        @SerializedName("end_at") var endAt: String,
        var image: String,
        @SerializedName("exchange_rate") var exchangeRate: Double,
        @SerializedName("total_price") var totalPrice: String,
        @SerializedName("total_price_rmb") var totalPriceRMB: String,
        @SerializedName("view_count") var viewCount: Int,
        @SerializedName("view_list") var views: List<OfferPeopleEntity>,
        @SerializedName("like_list") var likes: List<OfferPeopleEntity>
) : Serializable
