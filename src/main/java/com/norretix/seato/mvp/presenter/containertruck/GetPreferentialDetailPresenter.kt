/*
 * Loads a preferential detail for an id and shippingId through
 * ContainerTruckModel.getPreferentialDetail and delivers it to a PreferentialDetailView.
 * loadDetail shows loading, subscribes, and hides loading in both callbacks. A reply goes to
 * onSuccess or onFailure according to its status, and a thrown error goes to showError.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.PreferentialDetailView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class GetPreferentialDetailPresenter : BasePresenter<PreferentialDetailView>() {
    private val model by lazy { ContainerTruckModel() }

    fun loadDetail(id: String, shippingId: String) {
        checkViewAttached()
        view?.showLoading()
        // The Consumer type is inferred from getPreferentialDetail's return type, so the reply
        // handler sees whatever entity that method declares.
        val disposable = model.getPreferentialDetail(id, shippingId)
                .subscribe(Consumer {
                    // Loading is hidden before either branch, so the indicator always clears once
                    // a reply arrives.
                    view?.hideLoading()
                    // A reply with a non-success status is still delivered and goes to onFailure;
                    // only thrown errors reach showError.
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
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
