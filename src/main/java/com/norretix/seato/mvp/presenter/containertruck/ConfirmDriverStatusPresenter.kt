/*
 * Sends a driver status change for an id through ContainerTruckModel.confirmOrderDriver and
 * reports the outcome to a ConfirmDriverStatusView. changeStatus shows loading, subscribes, and
 * hides loading in both callbacks. The reply's status, compared with successStatus, decides
 * between onSuccess and onFailure, and a thrown error goes to showError with ErrorParser's message
 * and code.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.ConfirmDriverStatusView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser

class ConfirmDriverStatusPresenter
    : BasePresenter<ConfirmDriverStatusView>() {

    private val mModel: ContainerTruckModel by lazy {
        ContainerTruckModel()
    }
    // status is passed through as an Int without a range check; the reply decides the outcome.
    fun changeStatus(id: String, status: Int) {
        checkViewAttached()
        view?.showLoading()
        // id and status are passed in that order, with status still an Int.
        val disposable = mModel.confirmOrderDriver(id,status)
                .subscribe(
                        { result ->
                            view?.hideLoading()

                            // This is the reply's own status field, separate from the status
                            // argument that was sent.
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
        // The subscription is handed to the base presenter.
        addDisposable(disposable)
    }
}
