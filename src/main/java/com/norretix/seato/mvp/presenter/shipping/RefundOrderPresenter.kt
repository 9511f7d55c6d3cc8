/*
 * Asks for a refund of a shipping order through ShippingSpaceModel.refundOrder and reports the
 * outcome to a ShippingRefundView. refundOrder shows loading, subscribes, and hides loading in
 * both callbacks. A reply goes to onSuccess when its status equals successStatus and to onFailure
 * otherwise, and a thrown error goes to showError.
 */
package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingRefundView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.util.ErrorParser
import io.reactivex.disposables.Disposable

class RefundOrderPresenter : BasePresenter<ShippingRefundView>() {
    private val mModel: ShippingSpaceModel by lazy {
        ShippingSpaceModel()
    }

    fun refundOrder(orderId: String) {
        // Checked before any view call; after that, view?. skips calls silently if the view is
        // gone.
        checkViewAttached()
        view?.showLoading()
        // Only the order id is sent; no amount or reason comes from this presenter.
        val disposable: Disposable = mModel.refundOrder(orderId)
            .subscribe({
                view?.hideLoading()
                // A reply can arrive without error yet still fail; only successStatus reaches
                // onSuccess.
                if (it.status == successStatus) { //成功的状态
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, {
                view?.hideLoading()
                // The message and code both come from the same throwable.
                view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
            })
        // The subscription is handed to the base presenter.
        addDisposable(disposable)
    }
}
