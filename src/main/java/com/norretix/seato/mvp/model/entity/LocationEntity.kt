/*
 * Serializable latitude and longitude pair as Doubles, nested in LastLocationEntity.
 */
package com.norretix.seato.mvp.model.entity

import java.io.Serializable

data class LocationEntity(var latitude: Double, var longitude: Double): Serializable
