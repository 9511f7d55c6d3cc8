/*
 * Holds one shipping box option, with an integer price, a unit string and an integer image;
 * Serializable.
 */
package com.norretix.seato.mvp.model.entity

import java.io.Serializable

data class ShippingSpaceBoxEntity(
    var id:Int,
    var size: String,
    var style: String,
    var money:Int,
    var unit:String,
    var image: Int
) : Serializable
