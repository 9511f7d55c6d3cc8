/*
 * Holds app version data read by Gson, with the JSON key is_force mapped to an integer field.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VersionEntity(
        var title: String,
        var content: String,
        var version: String,
        @SerializedName("is_force")
        var isForce: Int,
        var url: String) :
Serializable
