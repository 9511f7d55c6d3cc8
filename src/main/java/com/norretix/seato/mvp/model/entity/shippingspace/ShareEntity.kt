/*
 * Serializable wrapper around one share code, read from the JSON key "share_code".
 */
package com.norretix.seato.mvp.model.entity.shippingspace

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ShareEntity(@SerializedName("share_code") var shareCode:String):Serializable
