/*
 * Cancels a driver through ContainerTruckModel.cancelDriver and reports the outcome to a
 * CancelDriverView. cancelDriver checks attachment, shows loading and subscribes. Both callbacks
 * hide loading first. A reply is split by status into onSuccess or onFailure, and a thrown error
 * reaches showError with ErrorParser's message and code. The subscription is handed to
 * addDisposable.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.CancelDriverView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser

class CancelDriverPresenter : BasePresenter<CancelDriverView>() {

    private val mModel: ContainerTruckModel by lazy {
        ContainerTruckModel()
    }
    /**
     * id, categoryId and remark pass to the model unchanged; no blank check happens here.
     */
    fun cancelDriver(id: String, categoryId: String, remark: String) {
        checkViewAttached()
        // With view null the safe calls do nothing, so no loading indicator appears and no result
        // is shown.
        view?.showLoading()
        // The three arguments go to the model in the same order they are received.
        val disposable = mModel.cancelDriver(id, categoryId, remark)
                .subscribe(
                        { result ->
                            view?.hideLoading()

                            // The else branch has no braces, so only the single onFailure call
                            // belongs to it.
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
