/*
 * Loads one page of past discounts for the given port ids through
 * ShippingSpaceModel.getPastDiscounts and delivers it to a PastDiscountListView. loadPastDiscounts
 * shows loading and subscribes with two lambdas. Both lambdas hide loading. A reply goes to
 * onSuccess or onFailure according to its status, and a thrown error goes to showError. The
 * presenter keeps no page state of its own.
 */
package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingSpaceContract.PastDiscountListView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.util.ErrorParser

/**
 * 分页折扣信息 Presenter
 */
class PastDiscountPresenter : BasePresenter<PastDiscountListView>() {

    /**
     * Created on first access, so building the presenter alone does not create a
     * ShippingSpaceModel.
     */
    private val mModel: ShippingSpaceModel by lazy { ShippingSpaceModel() }

    /**
     * portIds is passed as a single string; any joining of several ids is left to the caller.
     */
    fun loadPastDiscounts(portIds: String, page: Int, size: Int) {
        checkViewAttached()
        view?.showLoading()
        
        // This calls getPastDiscounts, not getDiscountList. page and size are forwarded
        // without checks.
        val disposable = mModel.getPastDiscounts(portIds, page, size)
            .subscribe(
                { entity ->
                    view?.hideLoading()
                    // Only successStatus counts as success. Every other status reaches onFailure
                    // with the entity.
                    if (entity.status == successStatus) {
                        view?.onSuccess(entity)
                    } else {
                        view?.onFailure(entity)
                    }
                },
                { throwable ->
                    view?.hideLoading()
                    // The loading indicator is cleared first on errors as well.
                    view?.showError(ErrorParser.parseMessage(throwable), ErrorParser.parseCode(throwable))
                }
            )
        
        // The subscription is handed to the base presenter.
        addDisposable(disposable)
    }
}
