/*
 * Pays a container-truck order from balance through ContainerTruckModel.payOrder and reports the
 * outcome to a BalancePayView. pay shows loading, subscribes, and hides loading in both callbacks.
 * A reply goes to onSuccess when its status equals successStatus and to onFailure otherwise, and a
 * thrown error goes to showError. A separate BalancePayPresenter in the shippingspace package also
 * takes a financial argument; this one does not.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.BalancePayView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser

class BalancePayPresenter
    : BasePresenter<BalancePayView>() {

    private val mModel: ContainerTruckModel by lazy {
        ContainerTruckModel()
    }

    // Each call starts a new request; earlier ones are not cancelled.
    fun pay(orderId: String, price: String, redPackages: String, password: String) {
        checkViewAttached()
        view?.showLoading()
        // orderId, price, redPackages and password are forwarded in this order as plain strings.
        // The presenter neither checks nor formats any of them.
        val disposable = mModel.payOrder(orderId, price, redPackages, password)
                .subscribe(
                        { result ->
                            view?.hideLoading()

                            // Any status other than the success status goes to onFailure.
                            if (result.status == successStatus) {
                                //success
                                view?.onSuccess(result)
                            } else //出现错误
                                view?.onFailure(result)
                        },
                        { error ->
                            view?.hideLoading()
                            // Thrown errors skip the status check and go to showError instead.
                            view?.showError(ErrorParser.parseMessage(error), ErrorParser.parseCode(error))
                        }

                )
        addDisposable(disposable)
    }
}
