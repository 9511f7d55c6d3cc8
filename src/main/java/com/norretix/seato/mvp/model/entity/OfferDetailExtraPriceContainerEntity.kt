package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 额外费用细节实体类
 */
data class OfferDetailExtraPriceContainerEntity(

        var id: String,

        var name: String,

        var price: String,

        @SerializedName("new_price")
        var newPrice: String

) : Serializable
