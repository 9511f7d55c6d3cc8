/*
 * Pairs a string id with a name in a Serializable object.
 */
package com.norretix.seato.mvp.model.entity

import java.io.Serializable

data class PortEntity(
    var id: String,
    var name: String
) : Serializable
