package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 报价详情box价格实体类
 */
data class OfferDetailContainerPriceEntity(
        @SerializedName("shipping_container_id")
        var id: String,

        @SerializedName("category_id")
        var categoryId: String, //类型id

        var name: String,

        var num: Int, // 数量

        @SerializedName("price_type")
        var priceType: Int, // 价格类型

        var price: String,

        @SerializedName("new_price")
        var newPrice: String,

        @SerializedName("total_price")
        var totalPrice: String // 总箱价格

) : Serializable
