/*
 * Wraps the yard containers read from the containers_list JSON key.
 */
package com.norretix.seato.mvp.model.entity.containertruck

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Defaults to an empty mutable list.
 */
data class YardContainerListEntity(
        @SerializedName("containers_list")
        var list: MutableList<YardContainerEntity> = mutableListOf()
) : Serializable
