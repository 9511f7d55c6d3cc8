/*
 * Pairs one container entity with a count; both parts are Serializable.
 */
package com.norretix.seato.mvp.model.entity.shippingspace

import java.io.Serializable

data class DetailShippingContainerSubTotalEntity(
    var container: DetailShippingContainerEntity,
    var count: Int
) : Serializable
