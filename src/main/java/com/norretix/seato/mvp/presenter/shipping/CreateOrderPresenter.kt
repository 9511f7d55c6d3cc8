/*
 * Sends a shipping order built from the caller's values to ShippingSpaceModel.createOrder and
 * reports the outcome to a ShippingCreateOrderView. Loading is shown before the request starts.
 * The result callback then branches on the response status, and the error callback turns a thrown
 * error into a message and a code through ErrorParser. Both callbacks hide loading first.
 */
package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingCreateOrderView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.util.ErrorParser

/**
 * 创建订单 Presenter
 */
class CreateOrderPresenter : BasePresenter<ShippingCreateOrderView>() {

    /**
     * Built on first use by lazy, so one model instance serves every call made on this presenter.
     */
    private val mModel: ShippingSpaceModel by lazy { ShippingSpaceModel() }

    fun createOrder(
        id: String,
        exchangeRate: Double,
        containers: String,
        isDeposit: Int,
        depositPrice: String,
        containerTotalPrice: String,
        extraTotalPrice: String,
        totalPrice: String,
        totalPriceRMB: String,
        source: Int,
        shipper: String,
        consignee: String,
        notifyParty: String,
        preCarriage: String,
        receiptPlace: String,
        deliveryPlace: String,
        destination: String,
        container: String,
        sealNo: String,
        marksNo: String,
        packageNo: String,
        packageKind: String,
        groossWeight: String,
        measurement: String,
        containerTotalNumber: String,
        prepaidAt: String,
        issuePlace: String,
        ooriginalNo: String
    ) {
        checkViewAttached()
        view?.showLoading()
        
        // Arguments are passed by position in the same order, so adding an order field means
        // changing both this signature and the model call.
        val disposable = mModel.createOrder(
            id,
            exchangeRate,
            containers,
            isDeposit,
            depositPrice,
            containerTotalPrice,
            extraTotalPrice,
            totalPrice,
            totalPriceRMB,
            source,
            shipper,
            consignee,
            notifyParty,
            preCarriage,
            receiptPlace,
            deliveryPlace,
            destination,
            container,
            sealNo,
            marksNo,
            packageNo,
            packageKind,
            groossWeight,
            measurement,
            containerTotalNumber,
            prepaidAt,
            issuePlace,
            ooriginalNo
        )
            .subscribe(
                { entity ->
                    view?.hideLoading()
                    // A response that arrives but whose status differs from successStatus goes
                    // whole to onFailure, not to showError. If the view is null by then, the ?.
                    // call skips it.
                    if (entity.status == successStatus) {
                        view?.onSuccess(entity)
                    } else {
                        view?.onFailure(entity)
                    }
                },
                { throwable ->
                    view?.hideLoading()
                    view?.showError(ErrorParser.parseMessage(throwable), ErrorParser.parseCode(throwable))
                }
            )
        
        addDisposable(disposable)
    }
}
