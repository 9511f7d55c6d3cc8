/*
 * Holds an upload response: a state, a url, and showUrl read from the JSON key show_url.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UploadEntity(
    var state:String,
    var url:String,
    @SerializedName("show_url")
    var showUrl:String
) : Serializable
