/*
 * Serializable Gson model with the sail date and week strings, an image, the start and end port
 * names, and an Int status.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Snake_case JSON keys map onto camelCase properties, while image and status use matching names.
 */
data class FollowInfoEntity(
        @SerializedName("sail_date") var sailDate: String,
        @SerializedName("sail_week") var sailWeek: String,
        var image: String,
        @SerializedName("start_port_name") var startPortName: String,
        @SerializedName("end_port_name") var endPortName: String,
        var status: Int) : Serializable
