/*
 * Holds one extra price entry parsed by Gson, which maps the JSON keys company_ship_price_id,
 * english and price_type onto id, nameEnglish and priceType.
 */
package com.norretix.seato.mvp.model.entity.shippingspace

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Java serialization of this object also serializes the containers map, so the map and every
 * DetailExtraPriceContainerEntity in it must be serializable too.
 */
data class DetailExtraPriceEntity(
    @SerializedName("company_ship_price_id")
    var id: String,
    var name: String,
    @SerializedName("english")
    var nameEnglish: String,
    var type: Int,
    @SerializedName("price_type")
    var priceType: Int,
    var price: String,
    var containers: Map<String, DetailExtraPriceContainerEntity>
) : Serializable
