/*
 * Pairs a box with its count; serializing it also serializes the nested box.
 */
package com.norretix.seato.mvp.model.entity

import java.io.Serializable

data class ShippingSpaceBoxSubTotalEntity(
    var box: ShippingSpaceBoxEntity,
    var count:Int
) : Serializable
