/*
 * Fetches the shipping-space list through the container-truck model and passes the outcome to the
 * attached view, showing a loading indicator until a response or error arrives.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.ShippingSpaceListView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class ShippingSpacePresenter : BasePresenter<ShippingSpaceListView>() {
    private val model by lazy { ContainerTruckModel() }

    fun getShippingSpaces() {
        checkViewAttached()
        view?.showLoading()
        val disposable = model.getShippingSpaces()
                .subscribe(Consumer {
                    view?.hideLoading()
                    // A response with a status other than successStatus goes to onFailure;
                    // showError is only for errors raised by the stream itself.
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        view?.onFailure(it)
                    }
                }, Consumer {
                    view?.hideLoading()
                    view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })
        // Hands the subscription to the base presenter so it is tracked with the others.
        addDisposable(disposable)
    }
}
