package com.norretix.seato.mvp.model.entity

import java.io.Serializable

/**
 * 未读消息数量
 */
data class NoReadMessageEntity(
    var count: Int
) : Serializable
