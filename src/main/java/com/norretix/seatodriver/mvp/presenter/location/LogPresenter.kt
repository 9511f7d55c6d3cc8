/*
 * Same flow as the location query: showLoading, one LocationModel.addLog request, hideLoading,
 * then onSuccess, onFailure or showError. Attaching an EmptyLogView sends the log with nothing
 * shown.
 */
package com.norretix.seatodriver.mvp.presenter.location

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.LocationContract
import com.norretix.seato.mvp.model.LocationModel
import com.norretix.seato.util.ErrorParser

/**
 * Reports one user action (path such as "view/truck", title such as the port pair) to the log service.
 */
class LogPresenter : BasePresenter<LocationContract.LogView>() {

    private val mModel by lazy { LocationModel() }

    fun addLog(path: String, title: String) {
        checkViewAttached()
        view?.showLoading()
        mModel.addLog(path, title)
            .subscribe({ result ->
                view?.hideLoading()
                // Only a status equal to successStatus counts as success; a parsed body with any
                // other status goes to onFailure, not showError.
                if (result.status == successStatus) view?.onSuccess(result) else view?.onFailure(result)
            }, { e ->
                view?.hideLoading()
                view?.showError(ErrorParser.parseMessage(e), ErrorParser.parseCode(e))
            }).let { addDisposable(it) }
    }
}
