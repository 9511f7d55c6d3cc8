package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 报价详情实体类
 */
data class OfferDetailEntity(

        var id: String,

        @SerializedName("shipping_id")
        var shippingId: String,

        @SerializedName("container_price")
        var containerPrice: String,

        @SerializedName("extra_price")
        var extraPrice: String,

        @SerializedName("price_type")
        var priceType: Int, // 海运费类型

        @SerializedName("exchange_rate")
        var exchangeRate: Double, // 汇率

        @SerializedName("total_price")
        var totalPrice: String,

        @SerializedName("total_price_rmb")
        var totalPriceRMB: String,

        @SerializedName("container_price_info")
        var containerPriceInfo: Map<String, OfferDetailContainerPriceEntity>, // 集装箱报价

        @SerializedName("extra_price_info")
        var extraPriceInfo: Map<String, OfferDetailExtraPriceEntity> // 额外费用报价

) : Serializable
