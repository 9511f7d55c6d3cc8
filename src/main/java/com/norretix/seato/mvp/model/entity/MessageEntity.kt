package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 消息；type 决定点击后打开的页面，relationId 是相关订单的 id
 */
data class MessageEntity(
    @SerializedName("is_read")
    var isRead: Int,
    @SerializedName("type_name")
    var typeName: String,
    @SerializedName("create_at")
    var createAt: String,
    var content: String,
    @SerializedName("relation_name")
    var relationName: String,
    var type: Int,
    @SerializedName("relation_id")
    var relationId: String
) : Serializable
