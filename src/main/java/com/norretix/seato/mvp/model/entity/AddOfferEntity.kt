/*
 * Holds a single id and can be written with Java serialization.
 */
package com.norretix.seato.mvp.model.entity

import java.io.Serializable

data class AddOfferEntity(var id: String) : Serializable
