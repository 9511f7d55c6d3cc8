/*
 * Holds one extra-price container entry, with id, name and price all as strings.
 */
package com.norretix.seato.mvp.model.entity.shippingspace

import java.io.Serializable

data class DetailExtraPriceContainerEntity(
        var id: String,
        var name: String,
        var price: String
) : Serializable
