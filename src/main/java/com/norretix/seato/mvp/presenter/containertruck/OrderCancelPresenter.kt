/*
 * Cancels a container-truck order by id through ContainerTruckModel.cancelCall and reports to a
 * CancelCallView, using the same loading, status check and error steps as order creation.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.CancelCallView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser

class OrderCancelPresenter
    : BasePresenter<CancelCallView>() {

    private val mModel: ContainerTruckModel by lazy {
        ContainerTruckModel()
    }
    fun cancelOrder(orderId: String) {
        checkViewAttached()
        view?.showLoading()
        // The subscription is kept so that it can be handed to addDisposable once its callbacks
        // are set.
        val disposable = mModel.cancelCall(orderId)
                .subscribe(
                        { result ->
                            view?.hideLoading()

                            if (result.status == successStatus) {
                                //success
                                view?.onSuccess(result)
                            } else //出现错误
                                view?.onFailure(result)
                        },
                        { error ->
                            view?.hideLoading()
                            // Errors from the request stream skip the status check, and
                            // ErrorParser turns the throwable into the message and code shown.
                            view?.showError(ErrorParser.parseMessage(error), ErrorParser.parseCode(error))
                        }

                )
        addDisposable(disposable)
    }

}
