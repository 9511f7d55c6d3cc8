/*
 * Cancels a truck order by id through ContainerTruckModel.cancelTruck and reports the outcome to a
 * CancelTruckView. cancelTruck follows the shared sequence: check attachment, show loading,
 * subscribe, and hide loading in whichever callback runs. A reply goes to onSuccess when its
 * status equals successStatus, or to onFailure otherwise, and a thrown error goes to showError.
 * Each call starts its own request.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.CancelTruckView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser

class CancelTruckPresenter : BasePresenter<CancelTruckView>() {

    private val mModel: ContainerTruckModel by lazy {
        ContainerTruckModel()
    }

    /**
     * Cancels the truck order (orders/truck/cancel-truck); the result goes to onSuccess or onFailure as
     * received, with no local processing.
     */
    fun cancelTruck(orderId: String) {
        checkViewAttached()
        view?.showLoading()

        // orderId is the only input and is sent unchanged.
        val disposable = mModel.cancelTruck(orderId)
                .subscribe(
                        { result ->
                            view?.hideLoading()
                            // A delivered reply is judged by its status field; transport errors
                            // come through the second callback.
                            if (result.status == successStatus) {
                                //success
                                view?.onSuccess(result)
                            } else //出现错误
                            {
                                // Unlike the other containertruck presenters, this else branch is
                                // braced; the behaviour is the same.
                                view?.onFailure(result)
                            }
                        },
                        { error ->
                            view?.hideLoading()
                            view?.showError(ErrorParser.parseMessage(error), ErrorParser.parseCode(error))
                        }

                )
        addDisposable(disposable)
    }

}
