/*
 * Each call sends one request through a lazily built LocationModel, wrapped in showLoading and
 * hideLoading; a body with successStatus goes to onSuccess, any other body to onFailure, and a
 * thrown error to showError.
 */
package com.norretix.seatodriver.mvp.presenter.location

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.LocationContract
import com.norretix.seato.mvp.model.LocationModel
import com.norretix.seato.util.ErrorParser

/**
 * Loads the latest reported location of the driver on one order.
 */
class GetLatestLocationPresenter : BasePresenter<LocationContract.LastLocationView>() {

    private val mModel by lazy { LocationModel() }

    fun getLastLocation(id: String) {
        // Every later view call uses view?, so if view is null by then, those calls are skipped.
        checkViewAttached()
        view?.showLoading()
        mModel.getLastLocation(id)
            .subscribe({ result ->
                view?.hideLoading()
                if (result.status == successStatus) view?.onSuccess(result) else view?.onFailure(result)
            }, { e ->
                view?.hideLoading()
                view?.showError(ErrorParser.parseMessage(e), ErrorParser.parseCode(e))
            }).let { addDisposable(it) }
    }
}
