/*
 * Serializable wrapper whose latest property holds one LocationEntity.
 */
package com.norretix.seato.mvp.model.entity

import java.io.Serializable

data class LastLocationEntity(
        var latest: LocationEntity) : Serializable
