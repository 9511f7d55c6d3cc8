/*
 * Pays a shipping-space order through ShippingSpaceModel.payOrder and reports the outcome to a
 * ShippingBalancePayView. submitPayment shows loading and subscribes with typed Consumer objects.
 * Both Consumers hide loading. An HttpResultEntity<String> reply goes to onSuccess when its status
 * equals successStatus and to onFailure otherwise, and a thrown error goes to showError. Unlike
 * the containertruck BalancePayPresenter, this one also sends a financial argument.
 */
package com.norretix.seato.mvp.presenter.shippingspace

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingBalancePayView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

/**
 * Shares its simple name with the containertruck presenter, so imports must name the package.
 */
class BalancePayPresenter : BasePresenter<ShippingBalancePayView>() {

    private val mModel by lazy { ShippingSpaceModel() }

    /**
     * price, redPackages, financial and password are forwarded as given, with no checks here.
     * Callers must pass them already in the form payOrder expects.
     */
    fun submitPayment(orderId: String, price: String, redPackages: String, financial: String, password: String) {
        checkViewAttached()
        view?.showLoading()
        // The five arguments go to payOrder in the order received, with financial placed between
        // redPackages and password.
        val disposable = mModel.payOrder(orderId, price, redPackages, financial, password)
            .subscribe(
                Consumer<HttpResultEntity<String>> {
                    view?.hideLoading()
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        view?.onFailure(it)
                    }
                },
                Consumer<Throwable> {
                    // A failed request still hides loading before showError gets the parsed
                    // message and code, so the indicator never stays up.
                    view?.hideLoading()
                    view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })
        // The subscription is handed to the base presenter.
        addDisposable(disposable)
    }

}
