/*
 * Wraps the shipping-space HTTP endpoints. Each method gets shippingSpaceApiService from the
 * HttpManager singleton, passes its arguments on unchanged, and applies SchedulerUtils.ioToMain()
 * to the returned Observable. Every result comes back wrapped in HttpResultEntity. The model keeps
 * no state of its own, so its methods can be called in any order, and each call does its own
 * lookup through HttpManager.getInstance().
 */
package com.norretix.seato.mvp.model

import com.base.library.common.core.utils.SchedulerUtils
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.shippingspace.CreateOrderEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DetailEntity
import com.norretix.seato.mvp.model.entity.shippingspace.DiscountEntity
import com.norretix.seato.mvp.model.entity.shippingspace.OrderDetailEntity
import com.norretix.seato.mvp.model.entity.shippingspace.OrderEntity
import com.norretix.seato.mvp.model.entity.shippingspace.ShareEntity

import io.reactivex.Observable

/**
 * Holds no fields, so one instance can be reused freely or created fresh per call without any
 * difference in behaviour.
 */
class ShippingSpaceModel {
    fun getDetail(id:String):Observable<HttpResultEntity<DetailEntity>>{
        return HttpManager.getInstance().shippingSpaceApiService
                .getShippingDetail(id)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Most parameters are Strings and go to createShippingOrder by position, so swapping two of
     * them still compiles but sends values under the wrong fields. isDeposit and source stay raw
     * Ints and are not checked here.
     */
    fun createOrder(id:String,exchangeRate:Double,containers:String,isDeposit:Int,depositPrice:String,
                    containerTotalPrice:String,extraTotalPrice:String,totalPrice:String,totalPriceRMB:String,source:Int,
                    shipper:String,consignee:String,notifyParty:String,preCarriage:String,receiptPlace:String,
                    deliveryPlace:String,destination:String,container:String,sealNo:String,marksNo:String,packageNo:String,
                    packageKind:String,groossWeight:String,measurement:String,containerTotalNumber:String,prepaidAt:String,
                    issuePlace:String,ooriginalNo:String):Observable<HttpResultEntity<CreateOrderEntity>>{
        // Arguments follow the exact order of this method's parameter list; updateOrder reuses the
        // tail from shipper to ooriginalNo in the same order.
        return HttpManager.getInstance().shippingSpaceApiService
                .createShippingOrder(id,exchangeRate,containers,isDeposit,depositPrice,containerTotalPrice,
                        extraTotalPrice,totalPrice,totalPriceRMB,source,shipper,consignee,notifyParty,
                        preCarriage,receiptPlace,deliveryPlace,destination,container,sealNo,marksNo,packageNo,packageKind,
                        groossWeight,measurement,containerTotalNumber,prepaidAt,issuePlace,ooriginalNo)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Takes a single size count and yields a bare List, unlike getDiscountList and
     * getPastDiscounts, which page with page and pageSize and wrap the items in ListEntity.
     */
    fun getDiscounts(portIds:String,size:Int):Observable<HttpResultEntity<List<DiscountEntity>>>{
        return HttpManager.getInstance().shippingSpaceApiService
                .getDiscounts(portIds, size)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getDiscountList(portIds:String,page:Int,pageSize:Int):Observable<HttpResultEntity<ListEntity<DiscountEntity>>>{
        return HttpManager.getInstance().shippingSpaceApiService
                .getDiscountList(portIds,page, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The extraImage string goes to uploadExtraImage untouched; any encoding or upload of the
     * image must already be done by the caller.
     */
    fun addExtraImage(orderId:String,extraImage:String):Observable<HttpResultEntity<String>>{
        return HttpManager.getInstance().shippingSpaceApiService
                .uploadExtraImage(orderId, extraImage)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * status and receiptStatus are forwarded as Strings with no mapping, so the caller must supply
     * values the endpoint accepts.
     */
    fun getOrders(status:String,receiptStatus:String,page:Int,pageSize:Int):Observable<HttpResultEntity<ListEntity<OrderEntity>>>{
        return HttpManager.getInstance().shippingSpaceApiService
                .getShippingOrders(status, receiptStatus,page, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * price, redPackages, financial and password are all forwarded as given to payShippingBalance;
     * this model neither validates nor transforms the password.
     */
    fun payOrder(orderId:String,price:String,redPackages:String,financial:String,password:String):Observable<HttpResultEntity<String>>{
        return HttpManager.getInstance().shippingSpaceApiService
                .payShippingBalance(orderId, price,redPackages,financial, password)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Sends only the pricing fields plus containers, through changeShippingOrder; document fields
     * are changed separately through updateOrder.
     */
    fun updateOrderPrice(orderId:String,containers:String,containerTotalPrice:String,extraTotalPrice:String,totalPrice:String,totalPriceRMB:String):Observable<HttpResultEntity<String>>{
        return HttpManager.getInstance().shippingSpaceApiService
                .changeShippingOrder(orderId, containers,containerTotalPrice,extraTotalPrice,totalPrice, totalPriceRMB)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Takes the same document fields as createOrder, in the same order, but no pricing or
     * source. Keep both lists matching.
     */
    fun updateOrder(
            id: String,
            shipper:String,consignee:String,notifyParty:String,preCarriage:String,receiptPlace:String,
            deliveryPlace:String,destination:String,container:String,sealNo:String,marksNo:String,packageNo:String,
            packageKind:String,groossWeight:String,measurement:String,containerTotalNumber:String,prepaidAt:String,
            issuePlace:String,ooriginalNo:String):Observable<HttpResultEntity<String>>{
        return HttpManager.getInstance().shippingSpaceApiService
                .updateShippingOrder(id,shipper,consignee,notifyParty,preCarriage,receiptPlace,
                        deliveryPlace,destination,container,sealNo,marksNo,packageNo,packageKind,
                        groossWeight,measurement,containerTotalNumber,prepaidAt,issuePlace,ooriginalNo)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Returns OrderDetailEntity, a richer type than the OrderEntity items that getOrders lists.
     */
    fun getOrderDetail(id:String):Observable<HttpResultEntity<OrderDetailEntity>>{
        return HttpManager.getInstance().shippingSpaceApiService.getShippingOrderDetail(id)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Same arguments and result shape as getDiscountList, but served by the getPastDiscounts
     * endpoint.
     */
    fun  getPastDiscounts(portIds:String,page: Int,pageSize:Int):Observable<HttpResultEntity<ListEntity<DiscountEntity>>>{
        return HttpManager.getInstance().shippingSpaceApiService
                .getPastDiscounts(portIds, page, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Needs only the order id; no status code is sent, unlike refundOrder and replaceOrder.
     */
    fun cancelOrder(orderId:String):Observable<HttpResultEntity<String>>{
        return HttpManager.getInstance().shippingSpaceApiService
                .cancelShippingOrder(orderId)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The second argument is fixed at 8, so callers cannot choose it; changing it changes what
     * every refund request sends.
     */
    fun refundOrder(orderId:String):Observable<HttpResultEntity<String>>{
        return HttpManager.getInstance().shippingSpaceApiService
                .refundShippingOrder(orderId, 8)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Follows the same pattern as refundOrder, but calls a different endpoint and always
     * sends 11.
     */
    fun replaceOrder(orderId:String):Observable<HttpResultEntity<String>>{
        return HttpManager.getInstance().shippingSpaceApiService
                .replaceShippingOrder(orderId, 11)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Calls getShareCode and yields a ShareEntity for the given order.
     */
    fun getShareInfo(orderId:String):Observable<HttpResultEntity<ShareEntity>>{
        return HttpManager.getInstance().shippingSpaceApiService
                .getShareCode(orderId)
                .compose(SchedulerUtils.ioToMain())
    }
}
