/*
 * Wraps a single price string in a Serializable object.
 */
package com.norretix.seato.mvp.model.entity

import java.io.Serializable

data class ShareEntity(
    var price: String

    ) : Serializable
