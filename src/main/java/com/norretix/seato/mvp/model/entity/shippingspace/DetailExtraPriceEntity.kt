package com.norretix.seato.mvp.model.entity.shippingspace

import com.google.gson.a.c
import java.io.Serializable

/**
 * Java serialization also writes containers, so its entry type must be Serializable too.
 */
data class DetailExtraPriceEntity(
    @c(a = "company_ship_price_id")
    var id: String,
    var name: String,
    @c(a = "english")
    var nameEnglish: String,
    var type: Int,
    @c(a = "price_type")
    var priceType: Int,
    var price: String,
    var containers: Map<String, DetailExtraPriceContainerEntity>
) : Serializable
