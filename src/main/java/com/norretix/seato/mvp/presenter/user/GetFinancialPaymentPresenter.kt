/*
 * Loads a page of financial payments for FinancialPaymentListView. loadFinancialPayments asks
 * UserModel.fetchFinancialPayments for the given page and pageSize and subscribes. A status equal
 * to successStatus goes to onSuccess, and any other status goes to onFailure. The model is created
 * lazily and kept, and every call adds its subscription through addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.FinancialPaymentListView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class GetFinancialPaymentPresenter : BasePresenter<FinancialPaymentListView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    /**
     * page and pageSize are forwarded unchanged; no range check happens here, and repeated calls
     * each start their own request.
     */
    fun loadFinancialPayments(page: Int, pageSize: Int) {
        checkViewAttached()
        // Loading is shown before subscribing, and each of the two subscribe callbacks hides it
        // again before reporting.
        view?.showLoading()
        val disposable = mModel.fetchFinancialPayments(page, pageSize)
                .subscribe({
                    view?.hideLoading()
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        view?.onFailure(it)
                    }
                }, {
                    view?.hideLoading()
                    // Message and code are parsed from the throwable, separate from a server-side
                    // non-success status.
                    view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })
        addDisposable(disposable)
    }


}
