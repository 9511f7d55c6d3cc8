/*
 * Requests one page of discounts for the given port ids through ShippingSpaceModel.getDiscountList
 * and hands the result to a DiscountPageView. Loading is shown before the request and hidden in
 * both the result and the error callbacks.
 */
package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingSpaceContract.DiscountPageView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.util.ErrorParser

/**
 * Discount List Presenter
 */
class DiscountListPresenter : BasePresenter<DiscountPageView>() {

    private val mModel: ShippingSpaceModel by lazy { ShippingSpaceModel() }
    
    /**
     * page and size are forwarded as given, with no range check in this method.
     */
    fun loadDiscountList(portIds: String, page: Int, size: Int) {
        checkViewAttached()
        view?.showLoading()
        
        val disposable = mModel.getDiscountList(portIds, page, size)
            .subscribe(
                { entity ->
                    view?.hideLoading()
                    if (entity.status == successStatus) {
                        view?.onSuccess(entity)
                    } else {
                        view?.onFailure(entity)
                    }
                },
                { throwable ->
                    view?.hideLoading()
                    // Thrown errors bypass the status check and go to showError with the message
                    // and code that ErrorParser extracts.
                    view?.showError(ErrorParser.parseMessage(throwable), ErrorParser.parseCode(throwable))
                }
            )
        
        addDisposable(disposable)
    }
}
