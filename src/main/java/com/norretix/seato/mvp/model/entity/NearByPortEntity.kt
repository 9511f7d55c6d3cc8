package com.norretix.seato.mvp.model.entity

import java.io.Serializable

/**
 * 附近的港口
 */
data class NearByPortEntity(
    var id: String,
    var name: String
) : Serializable
