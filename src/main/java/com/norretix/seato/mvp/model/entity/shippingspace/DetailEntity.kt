/*
 * Bundles the detail info with lists of shipping containers and extra prices.
 */
package com.norretix.seato.mvp.model.entity.shippingspace

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The two lists come from the shipping_container and extra_price JSON keys.
 */
data class DetailEntity(
        var info: DetailInfoEntity,
        @SerializedName("shipping_container")
        var shippingContainers: List<DetailShippingContainerEntity>,
        @SerializedName("extra_price")
        var extraPrices: List<DetailExtraPriceEntity>
) : Serializable
