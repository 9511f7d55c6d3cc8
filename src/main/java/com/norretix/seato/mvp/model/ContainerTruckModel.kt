package com.norretix.seato.mvp.model

import com.base.library.common.core.utils.SchedulerUtils
import com.norretix.seato.manager.HttpManager
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.containertruck.CreateOrderEntity
import com.norretix.seato.mvp.model.entity.containertruck.DriverDetailEntity
import com.norretix.seato.mvp.model.entity.containertruck.OrderDetailEntity
import com.norretix.seato.mvp.model.entity.containertruck.OrderEntity
import com.norretix.seato.mvp.model.entity.containertruck.PortAreaEntity
import com.norretix.seato.mvp.model.entity.containertruck.PreferentialDetailEntity
import com.norretix.seato.mvp.model.entity.containertruck.PreferentialEntity
import com.norretix.seato.mvp.model.entity.containertruck.ShippingSpaceEntity
import com.norretix.seato.mvp.model.entity.containertruck.UpdateOrderEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardContainerListEntity
import com.norretix.seato.mvp.model.entity.containertruck.YardEntity

import io.reactivex.h

/**
 * desc : 集卡(抢车)接口
 */
class ContainerTruckModel {
    /**
     * The class holds no state. Every call looks up HttpManager.getInstance() again.
     */
    fun getShippingSpaces(): h<HttpResultEntity<ListEntity<ShippingSpaceEntity>>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .getShippingSpaces()
                .a(SchedulerUtils.ioToMain())
    }

    /**
     * page and pageSize are forwarded unchecked, so range checks are left to callers.
     */
    fun getPreferentials(page: Int, pageSize: Int): h<HttpResultEntity<ListEntity<PreferentialEntity>>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .getPreferentials(page, pageSize)
                .a(SchedulerUtils.ioToMain())
    }

    fun getPortAreas(id: String): h<HttpResultEntity<ListEntity<PortAreaEntity>>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .getPortAreas(id)
                .a(SchedulerUtils.ioToMain())
    }

    fun getYardStatus(id: String, status: Int): h<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .getYardStatus(id, status)
                .a(SchedulerUtils.ioToMain())
    }

    /**
     * id and shippingId are both strings, so the compiler cannot catch a call that passes them
     * swapped.
     */
    fun getPreferentialDetail(id: String, shippingId: String): h<HttpResultEntity<PreferentialDetailEntity>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .getPreferentialDetail(id, shippingId)
                .a(SchedulerUtils.ioToMain())
    }

    /**
     * status and receiptStatus go out as strings, not ints, and are not validated here.
     */
    fun getOrders(status: String, receiptStatus: String, page: Int, pageSize: Int): h<HttpResultEntity<ListEntity<OrderEntity>>> {
        return HttpManager.
                getInstance()
                .containerTruckApiService
                .getOrders(status, receiptStatus, page, pageSize)
                .a(SchedulerUtils.ioToMain())
    }

    /**
     * Three same-typed ids go out in the order startAreaId, yardId, orderId, so a swapped pair
     * still compiles.
     */
    fun getYardContainers(startAreaId: String, yardId: String, orderId: String): h<HttpResultEntity<YardContainerListEntity>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .getYardContainers(startAreaId, yardId, orderId)
                .a(SchedulerUtils.ioToMain())
    }

    /**
     * price and redPackages are passed through as strings with no parsing or formatting. password
     * is forwarded exactly as given.
     */
    fun payOrder(orderId: String, price: String, redPackages: String, password: String): h<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .payOrder(orderId, price, redPackages, password)
                .a(SchedulerUtils.ioToMain())
    }

    /**
     * A literal 1 is always inserted between orderId and type, so callers never choose that value.
     * The remaining strings are forwarded positionally, so swapping two of them compiles but sends
     * the wrong data.
     */
    fun createOrder(startAreaId: String, yardId: String, containers: String,
                    total: String, orderId: String, type: Int, truckId: String): h<HttpResultEntity<CreateOrderEntity>> {
        return HttpManager.getInstance().containerTruckApiService
                .createOrder(startAreaId, yardId, containers, total, orderId, 1, type, truckId)
                .a(SchedulerUtils.ioToMain())
    }

    /**
     * All nine String parameters are forwarded positionally to updateOrder. Keep both parameter
     * lists in the same order, because a swapped pair such as shipName and voyageNumber would
     * still compile.
     */
    fun updateOrder(orderId: String, address: String, shippingNo: String,
                    trueName: String, mobile: String, portEndTime: String,
                    shipName: String, voyageNumber: String, trucks: String): h<HttpResultEntity<UpdateOrderEntity>> {
        return HttpManager.getInstance()
                .containerTruckApiService
                .updateOrder(orderId, address, shippingNo, trueName, mobile, portEndTime, shipName, voyageNumber, trucks)
                .a(SchedulerUtils.ioToMain())
    }

    fun getYards(id: String): h<HttpResultEntity<ListEntity<YardEntity>>> {
        return HttpManager.getInstance()
                .containerTruckApiService
                .getYards(id)
                .a(SchedulerUtils.ioToMain())
    }

    /**
     * goodsImage and containerImage are passed as strings, so this call sends no file data.
     */
    fun uploadOrderImages(orderId: String, goodsImage: String, containerImage: String): h<HttpResultEntity<String>> {
        return HttpManager.getInstance()
                .containerTruckApiService
                .uploadOrderImages(orderId, goodsImage, containerImage)
                .a(SchedulerUtils.ioToMain())
    }

    /**
     * This takes the same first three parameters as payOrder, but the fourth is an id instead of a
     * password.
     */
    fun applyRedPacket(orderId: String, price: String, redPackages: String, id: String): h<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .applyRedPacket(orderId, price, redPackages, id)
                .a(SchedulerUtils.ioToMain())
    }

    fun getOrderDetail(orderId: String): h<HttpResultEntity<OrderDetailEntity>> {
        return HttpManager.getInstance()
                .containerTruckApiService
                .getOrderDetail(orderId)
                .a(SchedulerUtils.ioToMain())
    }

    fun addOrderRemark(id: String, categoryId: String, remark: String): h<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .addOrderRemark(id, categoryId, remark)
                .a(SchedulerUtils.ioToMain())
    }

    fun cancelOrder(orderId: String): h<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .cancelOrder(orderId)
                .a(SchedulerUtils.ioToMain())
    }

    fun confirmOrder(orderId: String): h<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .confirmOrder(orderId)
                .a(SchedulerUtils.ioToMain())
    }

    fun finishOrder(orderId: String): h<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .finishOrder(orderId)
                .a(SchedulerUtils.ioToMain())
    }

    fun getDriverDetail(id: String): h<HttpResultEntity<DriverDetailEntity>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .getDriverDetail(id)
                .a(SchedulerUtils.ioToMain())
    }

    fun rejectOrder(orderId: String): h<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .rejectOrder(orderId)
                .a(SchedulerUtils.ioToMain())
    }
}
