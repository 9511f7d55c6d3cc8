/*
 * Sends a container-truck order creation request through ContainerTruckModel and reports the
 * outcome to the attached CreateOrderView. The view is shown loading first, loading is hidden on
 * both the result and the error path, and then exactly one of onSuccess, onFailure or showError is
 * called.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.CreateOrderView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser

class CreateOrderPresenter
    : BasePresenter<CreateOrderView>() {

    // Built on first use, so no model exists until createOrder runs.
    private val mModel: ContainerTruckModel by lazy {
        ContainerTruckModel()
    }
    fun createOrder(startAreaId: String,
                    yardId: String,
                    containers: String,
                    total: String,
                    orderId: String,
                    type: Int,
                    truckId: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.createOrder(startAreaId, yardId, containers, total, orderId, type, truckId)
                .subscribe(
                        { result ->
                            view?.hideLoading()

                            // A response that arrives without an error can still be a failure,
                            // because any status other than successStatus goes to onFailure with
                            // the whole result.
                            if (result.status == successStatus) {
                                //success
                                view?.onSuccess(result)
                            } else //出现错误
                                view?.onFailure(result)
                        },
                        { error ->
                            view?.hideLoading()
                            view?.showError(ErrorParser.parseMessage(error), ErrorParser.parseCode(error))
                        }

                )
        addDisposable(disposable)
    }
}
