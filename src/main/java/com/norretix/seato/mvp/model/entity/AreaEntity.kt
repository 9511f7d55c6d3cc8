/*
 * Holds one area row; only isOpenStreet needs @SerializedName, because the other fields match
 * their JSON keys by name.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AreaEntity(var id: String, var name: String, var short: String, var level: Int,
                      @SerializedName("is_open_street")
                      var isOpenStreet: Int) : Serializable
