/*
 * Holds one person from an offer's view or like list, read by Gson. It is Serializable, so
 * OfferEntity can serialize its lists.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OfferPeopleEntity(
        var id: String,
        @SerializedName("view_uid") var viewId: String,
        @SerializedName("view_name") var viewName: String,
        @SerializedName("view_avatar") var viewAvatar: String,
        @SerializedName("created_at") var createdAt: String
) : Serializable
