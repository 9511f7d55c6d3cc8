/*
 * Serializable Gson model of a follow record, with its shown details nested in a FollowInfoEntity.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The relation_id and created_at JSON keys map onto camelCase properties, and type is a plain Int.
 */
data class FollowEntity(
        var id: String,
        @SerializedName("relation_id") var relationId: String,
        var type: Int,
        @SerializedName("created_at") var createAt: String,
        var info: FollowInfoEntity) : Serializable
