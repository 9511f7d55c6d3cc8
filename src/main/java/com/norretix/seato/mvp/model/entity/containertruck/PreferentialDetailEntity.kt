/*
 * Pairs an info object with the container list read from containers_list.
 */
package com.norretix.seato.mvp.model.entity.containertruck

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Gson skips this constructor, so the empty-list default applies only when Kotlin code builds the
 * object.
 */
data class PreferentialDetailEntity(var info: PreferentialDetialInfoEntity,
@SerializedName(value = "containers_list") var list: List<YardContainerEntity> = ArrayList()) : Serializable{
}
