/*
 * Loads the yards for one id from the container-truck model, using the same loading, status check
 * and error handling as the shipping-space list.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.YardListView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class YardListPresenter : BasePresenter<YardListView>() {
    /**
     * Created on the first loadYards call and reused by later calls.
     */
    private val model by lazy { ContainerTruckModel() }

    fun loadYards(id: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = model.getYards(id)
                .subscribe(Consumer {
                    view?.hideLoading()
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        view?.onFailure(it)
                    }
                }, Consumer {
                    // Both callbacks hide the indicator shown before subscribing.
                    view?.hideLoading()
                    // ErrorParser turns the error into a message and a code for the view.
                    view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })
        addDisposable(disposable)
    }

}
