/*
 * Describes one surcharge by name, currency, whole-number price and unit; unlike the box entities
 * it is not Serializable.
 */
package com.norretix.seato.mvp.model.entity

data class ShippingSpaceSurChargeEntity(
    var name: String,
    var currency: String,
    var price:Int,
    var unit:String
)
