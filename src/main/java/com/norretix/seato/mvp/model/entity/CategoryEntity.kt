/*
 * Holds a category's id, name and image, with the JSON key english read into nameEnglish by Gson.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CategoryEntity(
        var id: String,
        var name: String,
        @SerializedName("english") var nameEnglish: String,
        var image: String
): Serializable
