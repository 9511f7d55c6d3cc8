/*
 * Wraps the single call_at value, kept as a string, that Gson reads into callAt.
 */
package com.norretix.seato.mvp.model.entity.containertruck

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UpdateOrderEntity(
        @SerializedName("call_at")
        var callAt: String
): Serializable
