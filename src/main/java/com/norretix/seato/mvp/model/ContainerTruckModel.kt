/*
 * Wraps the container truck endpoints of containerTruckApiService as Observables. These cover
 * lookups (shipping spaces, preferentials, port areas, yards, containers, drivers), the order
 * lifecycle (create, update, image upload, payment, detail, cancel) and calling for a driver
 * (start, cancel, status). Each method gets the service through HttpManager.getInstance(),
 * forwards its arguments, and applies SchedulerUtils.ioToMain() to the returned Observable. The
 * class keeps no fields, so calls are linked only by the ids the caller passes, such as orderId.
 */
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

import io.reactivex.Observable

/**
 * desc : 集卡(抢车)接口
 */
class ContainerTruckModel {
    fun getShippingSpaces(): Observable<HttpResultEntity<ListEntity<ShippingSpaceEntity>>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .getShippingSpaces()
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * page and pageSize go straight through with no check for zero or negative values here, so the
     * service decides how such values are handled.
     */
    fun getPreferentials(page: Int, pageSize: Int): Observable<HttpResultEntity<ListEntity<PreferentialEntity>>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .getPreferentials(page, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getPortAreas(id: String): Observable<HttpResultEntity<ListEntity<PortAreaEntity>>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .getPortAreas(id)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * status is forwarded as an Int. The result is a bare String inside the HttpResultEntity, as
     * for the other action calls in this class.
     */
    fun confirmOrderDriver(id: String, status: Int): Observable<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .confirmOrderDriver(id, status)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getPreferentialDetail(id: String, shippingId: String): Observable<HttpResultEntity<PreferentialDetailEntity>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .getPreferentialDetail(id, shippingId)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * status and receiptStatus are Strings here. They are passed unchanged, in that order and
     * before the paging pair, to getTruckOrders.
     */
    fun getOrders(status: String, receiptStatus: String, page: Int, pageSize: Int): Observable<HttpResultEntity<ListEntity<OrderEntity>>> {
        return HttpManager.
                getInstance()
                .containerTruckApiService
                .getTruckOrders(status, receiptStatus, page, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * All three ids go to getYardContainers in the same order. The result is a single
     * YardContainerListEntity, not a ListEntity.
     */
    fun getYardContainers(startAreaId: String, yardId: String, orderId: String): Observable<HttpResultEntity<YardContainerListEntity>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .getYardContainers(startAreaId, yardId, orderId)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Pays with a password through payTruckBalance, while payByPayer is the variant that names a
     * payerId instead. price and redPackages stay Strings, so any number formatting is left to the
     * caller.
     */
    fun payOrder(orderId: String, price: String, redPackages: String, password: String): Observable<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .payTruckBalance(orderId, price, redPackages, password)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Inserts the fixed value 1 between orderId and type when calling createTruckOrder, so the
     * service gets eight arguments from these seven. Callers cannot change that inserted value.
     */
    fun createOrder(startAreaId: String, yardId: String, containers: String,
                    total: String, orderId: String, type: Int, truckId: String): Observable<HttpResultEntity<CreateOrderEntity>> {
        return HttpManager.getInstance().containerTruckApiService
                .createTruckOrder(startAreaId, yardId, containers, total, orderId, 1, type, truckId)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * All nine Strings are forwarded by position to updateTruckOrder. If two were swapped at a
     * call site, the compiler could not catch it because every parameter has the same type.
     */
    fun updateOrder(orderId: String, address: String, shippingNo: String,
                    trueName: String, mobile: String, portEndTime: String,
                    shipName: String, voyageNumber: String, trucks: String): Observable<HttpResultEntity<UpdateOrderEntity>> {
        return HttpManager.getInstance()
                .containerTruckApiService
                .updateTruckOrder(orderId, address, shippingNo, trueName, mobile, portEndTime, shipName, voyageNumber, trucks)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getYards(id: String): Observable<HttpResultEntity<ListEntity<YardEntity>>> {
        return HttpManager.getInstance()
                .containerTruckApiService
                .getYards(id)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Maps to updateTruckImages. The images travel as Strings here, unlike CommonModel.uploadFile,
     * which sends a File.
     */
    fun uploadOrderImages(orderId: String, goodsImage: String, containerImage: String): Observable<HttpResultEntity<String>> {
        return HttpManager.getInstance()
                .containerTruckApiService
                .updateTruckImages(orderId, goodsImage, containerImage)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Takes the same arguments as payOrder except that payerId replaces password, and it reaches
     * payTruckDaifu instead of payTruckBalance.
     */
    fun payByPayer(orderId: String, price: String, redPackages: String, payerId: String): Observable<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .payTruckDaifu(orderId, price, redPackages, payerId)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getOrderDetail(orderId: String): Observable<HttpResultEntity<OrderDetailEntity>> {
        return HttpManager.getInstance()
                .containerTruckApiService
                .getTruckOrderDetail(orderId)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Forwards id, categoryId and remark in that order to cancelDriverOrder.
     */
    fun cancelDriver(id: String, categoryId: String, remark: String): Observable<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .cancelDriverOrder(id, categoryId, remark)
                .compose(SchedulerUtils.ioToMain())
    }

    fun cancelCall(orderId: String): Observable<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .cancelCall(orderId)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * startCall, cancelCall and getCallStatus each key on orderId alone and return the service's
     * String result unchanged, so the caller must interpret the status text. This class does not
     * enforce any order between starting and cancelling a call.
     */
    fun startCall(orderId: String): Observable<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .startCall(orderId)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getCallStatus(orderId: String): Observable<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .getCallStatus(orderId)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getDriverDetail(id: String): Observable<HttpResultEntity<DriverDetailEntity>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .getDriverDetail(id)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Takes orderId alone, like cancelCall, but reaches the service's cancelTruck method instead.
     */
    fun cancelTruck(orderId: String): Observable<HttpResultEntity<String>> {
        return HttpManager
                .getInstance()
                .containerTruckApiService
                .cancelTruck(orderId)
                .compose(SchedulerUtils.ioToMain())
    }
}
