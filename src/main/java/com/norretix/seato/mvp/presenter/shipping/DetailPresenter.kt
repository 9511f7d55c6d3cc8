/*
 * Fetches one record by id through ShippingSpaceModel.getDetail and passes it to a
 * ShippingDetailView, showing loading until the request either returns or fails.
 */
package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingDetailView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.util.ErrorParser

/**
 * 运力详情 Presenter
 */
class DetailPresenter : BasePresenter<ShippingDetailView>() {

    private val mModel: ShippingSpaceModel by lazy { ShippingSpaceModel() }

    /**
     * The id is passed on as given; no check for empty input happens here.
     */
    fun loadDetail(id: String) {
        checkViewAttached()
        view?.showLoading()
        
        val disposable = mModel.getDetail(id)
            .subscribe(
                { entity ->
                    view?.hideLoading()
                    // Returned entities are split by status: only a match with successStatus
                    // reaches onSuccess, and anything else goes to onFailure with the same entity.
                    if (entity.status == successStatus) {
                        view?.onSuccess(entity)
                    } else {
                        view?.onFailure(entity)
                    }
                },
                { throwable ->
                    view?.hideLoading()
                    view?.showError(ErrorParser.parseMessage(throwable), ErrorParser.parseCode(throwable))
                }
            )
        
        addDisposable(disposable)
    }
}
