/*
 * Holds a third-party login result as parsed by Gson; type and auths are kept as raw values.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ThirdLoginEntity(
    var token: String,
    @SerializedName("telephone")
    var mobile: String,
    var name: String,
    var avatar: String,
    var type: Int,
    var auths: String
): Serializable
