/*
 * Creates an offer through UserModel.createOffer and passes the outcome to an AddOfferView, hiding
 * loading before it calls onSuccess, onFailure or onError.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class AddOfferPresenter : BasePresenter<UserContract.AddOfferView>() {
    private val mModel by lazy {
        UserModel()
    }
    /**
     * exchangeRate is the only number; the totals and the container and extra price lists are passed as
     * strings exactly as given, with no checks here.
     */
    fun addOffer(
        id: String,
        exchangeRate: Double,
        containers: String,
        extraPrices: String,
        containerTotalPrice: String,
        extraTotalPrice: String,
        totalPrice: String,
        totalPriceRMB: String
    ) {
        // Loading is shown only after the view check, and the subscription below is registered
        // with addDisposable in the base presenter.
        checkViewAttached()

        view?.showLoading()

        val disposable = mModel
                .createOffer(id, exchangeRate, containers, extraPrices, containerTotalPrice, extraTotalPrice,totalPrice,totalPriceRMB)
                .subscribe({
                    view?.hideLoading()
                    // Only a status equal to successStatus counts as success; any other status
                    // still hands the full response to onFailure.
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        view?.onFailure(it)
                    }
                }, {
                    // A thrown error ends here and reaches the view as a parsed message and code.
                    view?.hideLoading()
                    view?.onError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })

        addDisposable(disposable)
    }
}
