/*
 * Pairs a yard container with a mutable isOpen flag.
 */
package com.norretix.seato.mvp.model.entity.containertruck

import java.io.Serializable

data class YardContainerSubTotalEntity(
        var container: YardContainerEntity,
        var isOpen: Boolean
) : Serializable
