/*
 * Phone binding state; Gson fills mobile from the telephone key, and bind stays a raw Int.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AccountBindMobileEntity(
        var bind:Int,
        @SerializedName(value = "telephone")
        var mobile: String):Serializable
