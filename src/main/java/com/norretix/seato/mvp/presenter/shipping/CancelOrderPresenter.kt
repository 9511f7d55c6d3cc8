/*
 * Asks ShippingSpaceModel to cancel a shipping space order by id and reports the reply to
 * ShippingCancelOrderView. Loading is shown before the call and hidden in whichever consumer runs,
 * before the view hears the outcome.
 */
package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingCancelOrderView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class CancelOrderPresenter : BasePresenter<ShippingCancelOrderView>() {

    private val mModel by lazy { ShippingSpaceModel() }

    fun cancelOrder(orderId: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.cancelOrder(orderId).subscribe(
            Consumer<HttpResultEntity<String>> {
                view?.hideLoading()
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
                    // A cancel that the server answers with a non-success status counts as a
                    // failure with a payload, kept apart from the thrown errors handled below.
                    view?.onFailure(it)
                }
            },
            Consumer<Throwable> {
                view?.hideLoading()
                view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
            })
        addDisposable(disposable)
    }

}
