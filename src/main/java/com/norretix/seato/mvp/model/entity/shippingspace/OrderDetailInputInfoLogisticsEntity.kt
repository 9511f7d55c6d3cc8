/*
 * Serializable value pair holding an id string and a name string.
 */
package com.norretix.seato.mvp.model.entity.shippingspace

import java.io.Serializable

data class OrderDetailInputInfoLogisticsEntity(var id: String, var name: String) : Serializable
