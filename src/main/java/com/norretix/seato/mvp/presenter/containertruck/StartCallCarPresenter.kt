/*
 * Starts a call-car request for an order through ContainerTruckModel.startCall and reports the
 * outcome to a StartCallCarView. startCall shows loading and subscribes. Both callbacks hide
 * loading. A reply goes to onSuccess when its status equals successStatus and to onFailure
 * otherwise, and a thrown error goes to showError with ErrorParser's message and code.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.StartCallCarView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class StartCallCarPresenter : BasePresenter<StartCallCarView>() {
    private val model by lazy { ContainerTruckModel() }

    /**
     * Each call starts a new request without cancelling earlier ones, so replies for different
     * orderIds can arrive out of order.
     */
    fun startCall(orderId: String) {
        checkViewAttached()
        view?.showLoading()
        // orderId is the only input and is forwarded unchanged.
        val disposable = model.startCall(orderId)
                .subscribe(Consumer {
                    view?.hideLoading()
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        // Server-side rejection lands here, not in showError.
                        view?.onFailure(it)
                    }
                }, Consumer {
                    view?.hideLoading()
                    view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })
        // The subscription is handed to the base presenter.
        addDisposable(disposable)
    }

}
