/*
 * Sends an order's container list and its price totals to ShippingSpaceModel.updateOrderPrice and
 * reports the reply to ShippingSubmitContainersView. All values, totals included, are passed on as
 * the Strings given, so the presenter neither computes nor checks any sum.
 */
package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingSubmitContainersView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class SubmitContainersPresenter : BasePresenter<ShippingSubmitContainersView>() {

    private val mModel by lazy { ShippingSpaceModel() }

    fun submitContainers(orderId: String, containers: String, containerTotalPrice: String,
                         extraTotalPrice: String, totalPrice: String, totalPriceRMB: String) {
        checkViewAttached()
        view?.showLoading()
        // The submit goes through updateOrderPrice, with the arguments in the same order in which
        // submitContainers received them.
        val disposable = mModel.updateOrderPrice(orderId, containers, containerTotalPrice, extraTotalPrice,
            totalPrice, totalPriceRMB).subscribe(
            Consumer<HttpResultEntity<String>> {
                view?.hideLoading()
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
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
