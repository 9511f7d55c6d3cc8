/*
 * Holds a yard's id and name as mutable strings.
 */
package com.norretix.seato.mvp.model.entity.containertruck

import java.io.Serializable

data class YardEntity(
        var id: String,
        var name: String
) : Serializable
