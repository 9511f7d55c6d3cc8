/*
 * Pairs a port area's id and name, read under those same JSON keys.
 */
package com.norretix.seato.mvp.model.entity.containertruck

import java.io.Serializable

data class PortAreaEntity(var id: String,
                          var name: String) : Serializable {
}
