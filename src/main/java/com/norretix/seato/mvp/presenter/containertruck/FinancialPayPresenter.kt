/*
 * Pays a container-truck order through ContainerTruckModel.payByPayer and reports the outcome to a
 * FinancialPayView. payOrder shows loading and subscribes with typed Consumer objects, each of
 * which hides loading. An HttpResultEntity<String> reply goes to onSuccess or onFailure according
 * to its status, and a thrown error goes to showError.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.FinancialPayView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class FinancialPayPresenter : BasePresenter<FinancialPayView>() {

    /**
     * Built on first use, so creating the presenter alone creates no model.
     */
    private val mModel by lazy { ContainerTruckModel() }

    /**
     * All four arguments go to payByPayer unchanged and in order, with id last; nothing is checked
     * here.
     */
    fun payOrder(orderId: String, price: String, redPackages: String, id: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.payByPayer(orderId, price, redPackages, id)
            .subscribe(Consumer<HttpResultEntity<String>> {
                view?.hideLoading()
                // Any other status is an answered request that failed, and it goes to onFailure
                // rather than showError.
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, Consumer {
                view?.hideLoading()
                // The Throwable type of this Consumer is inferred from the subscribe signature.
                view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
            })

        addDisposable(disposable)
    }
}
