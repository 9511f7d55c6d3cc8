/*
 * Holds one extra price item read by Gson. Annotated properties take their named JSON key, and the
 * others use their own names.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializing an instance also serializes every value in containers.
 */
data class OfferDetailExtraPriceEntity(
        @SerializedName("company_ship_price_id") var id: String,
        @SerializedName("category_id") var categoryId: String,
        var name: String,
        @SerializedName("english") var nameEnglish: String,
        var type: Int,
        @SerializedName("price_type") var priceType: Int,
        var price: String,
        @SerializedName("new_price") var newPrice: String,
        var containers: Map<String, OfferDetailExtraPriceContainerEntity>
) : Serializable
