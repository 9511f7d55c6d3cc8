/*
 * Sends a shipping order id to ShippingSpaceModel.replaceOrder and reports the outcome to a
 * ShippingResignView. resignOrder checks attachment, shows loading and subscribes. Each callback
 * hides loading first. A reply is routed by status to onSuccess or onFailure, and a thrown error
 * goes to showError with ErrorParser's message and code.
 */
package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingResignView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.util.ErrorParser
import io.reactivex.disposables.Disposable

class ResignOrderPresenter : BasePresenter<ShippingResignView>() {
    private val mModel: ShippingSpaceModel by lazy {
        ShippingSpaceModel()
    }

    /**
     * Sends the order id to replaceOrder; the reply goes to onSuccess only when its status
     * equals successStatus, otherwise to onFailure.
     */
    fun resignOrder(orderId: String) {
        checkViewAttached()
        view?.showLoading()
        // orderId is the only input and is forwarded unchanged.
        val disposable: Disposable = mModel.replaceOrder(orderId)
            .subscribe({
                view?.hideLoading()
                if (it.status == successStatus) { //成功的状态
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, {
                view?.hideLoading()
                // Only thrown errors reach this path; a non-success reply is handled above.
                view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
            })
        // Kept with the base presenter's other disposables.
        addDisposable(disposable)
    }
}
