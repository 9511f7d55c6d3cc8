/*
 * Loads discount information for the given port ids and a size value through
 * ShippingSpaceModel.getDiscounts and reports it to a ShippingDiscountsView.
 */
package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingDiscountsView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.util.ErrorParser

/**
 * 折扣信息 Presenter
 */
class DiscountPresenter : BasePresenter<ShippingDiscountsView>() {

    private val mModel: ShippingSpaceModel by lazy { ShippingSpaceModel() }

    /**
     * Unlike the paged list request, no page number is sent here; portIds and size go to the model
     * as given.
     */
    fun loadDiscounts(portIds: String, size: Int) {
        checkViewAttached()
        view?.showLoading()
        
        val disposable = mModel.getDiscounts(portIds, size)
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
                    // Each hideLoading call comes before the view callback, so the loading state
                    // is cleared before the view reacts to success, failure or error.
                    view?.showError(ErrorParser.parseMessage(throwable), ErrorParser.parseCode(throwable))
                }
            )
        
        addDisposable(disposable)
    }
}
