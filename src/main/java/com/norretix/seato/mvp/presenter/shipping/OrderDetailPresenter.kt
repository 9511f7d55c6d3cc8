/*
 * Loads one order by id through ShippingSpaceModel.getOrderDetail and delivers it to a
 * ShippingOrderDetailView, with showLoading before the request and hideLoading after it.
 */
package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingOrderDetailView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.util.ErrorParser

/**
 * 订单详情 Presenter
 */
class OrderDetailPresenter : BasePresenter<ShippingOrderDetailView>() {

    private val mModel: ShippingSpaceModel by lazy { ShippingSpaceModel() }

    fun loadOrderDetail(id: String) {
        checkViewAttached()
        view?.showLoading()
        
        val disposable = mModel.getOrderDetail(id)
            .subscribe(
                { entity ->
                    view?.hideLoading()
                    // Status decides the branch: a value equal to successStatus calls onSuccess,
                    // and any other value sends the entity to onFailure.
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
        
        // The subscription is handed to addDisposable from the base class; this presenter keeps no
        // reference to it.
        addDisposable(disposable)
    }
}
