/*
 * Fetches one financial payment's detail by id for FinancialPaymentDetailView.
 * getFinancialPaymentDetail checks the view, shows loading and subscribes to
 * UserModel.fetchFinancialPaymentDetail. Each callback hides loading first, then reports through
 * showPaymentDetail, showPaymentDetailFailure or showError. The model is created by lazy on first
 * use, and the subscription is passed to addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class GetFinancialPaymentDetailPresenter : BasePresenter<UserContract.FinancialPaymentDetailView>() {

    private val mModel by lazy { UserModel() }

    /**
     * id is passed through unchanged; an empty id still triggers a request.
     */
    fun getFinancialPaymentDetail(id: String) {
        checkViewAttached()
        view?.showLoading()
        // The callbacks use view?., so they are skipped if view is null by the time the response
        // or error arrives.
        val disposable = mModel.fetchFinancialPaymentDetail(id)
            .subscribe(
                { result ->
                    view?.hideLoading()
                    // A non-success status is a delivered response and goes to
                    // showPaymentDetailFailure. Only thrown errors reach showError.
                    if (result.status == successStatus) {
                        view?.showPaymentDetail(result)
                    } else {
                        view?.showPaymentDetailFailure(result)
                    }
                },
                { throwable ->
                    view?.hideLoading()
                    view?.showError(ErrorParser.parseMessage(throwable), ErrorParser.parseCode(throwable))
                }
            )
        addDisposable(disposable)
    }

}
