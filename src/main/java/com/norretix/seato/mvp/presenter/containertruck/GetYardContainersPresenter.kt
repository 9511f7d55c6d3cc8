/*
 * Loads the yard containers for a start area, a yard and an order through
 * ContainerTruckModel.getYardContainers and delivers them to a YardContainerListView.
 * loadYardContainers shows loading and subscribes. Each callback hides loading, then a reply is
 * split by status into onSuccess or onFailure, and a thrown error goes to showError.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.YardContainerListView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class GetYardContainersPresenter : BasePresenter<YardContainerListView>() {
    private val model by lazy { ContainerTruckModel() }

    /**
     * The three ids are passed to the model unchanged and in this order; empty values are not
     * rejected here.
     */
    fun loadYardContainers(startAreaId: String, yardId: String, orderId: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = model.getYardContainers(startAreaId, yardId, orderId)
                .subscribe(Consumer {
                    // Hidden first, so the loading indicator clears whichever branch follows.
                    view?.hideLoading()
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        view?.onFailure(it)
                    }
                }, Consumer {
                    view?.hideLoading()
                    // Only thrown errors arrive here; a reply with a non-success status has
                    // already gone to onFailure.
                    view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })
        // Without this the subscription has no handle for cancellation.
        addDisposable(disposable)
    }

}
