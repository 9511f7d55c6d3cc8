/*
 * Loads one order's detail from ContainerTruckModel.getOrderDetail and delivers it to an
 * OrderDetailView. getOrderDetail checks attachment, shows loading and subscribes. A reply of
 * HttpResultEntity<OrderDetailEntity> goes to onSuccess or onFailure according to its status. A
 * thrown error is parsed by ErrorParser into a message and code for showError.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.OrderDetailView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.containertruck.OrderDetailEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class GetOrderDetailPresenter : BasePresenter<OrderDetailView>() {
    private val mModel by lazy { ContainerTruckModel() }

    fun getOrderDetail(orderId: String) {
        checkViewAttached()
        // Loading starts before the request is made, and both callbacks below end it, so each path
        // must keep its hideLoading.
        view?.showLoading()
        // orderId goes to the model unchanged, and each call issues a fresh request.
        val disposable = mModel.getOrderDetail(orderId)
            .subscribe(Consumer<HttpResultEntity<OrderDetailEntity>> {
                view?.hideLoading()
                // Only an exact match with successStatus counts as success; every other status
                // reaches onFailure with the whole entity.
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, Consumer {
                view?.hideLoading()
                // Loading is already hidden when showError runs, matching the reply path.
                view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
            })

        addDisposable(disposable)
    }
}
