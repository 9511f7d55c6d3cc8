/*
 * Sends an id and a name to UserModel.updateFinancialPayment and reports the result to the
 * UpdateFinancialPaymentView. editName shows loading and subscribes. It passes the resulting
 * disposable to addDisposable only after subscribe has returned.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.UpdateFinancialPaymentView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * description ：修改昵称逻辑处理类
 */
class UpdateFinancialPaymentPresenter : BasePresenter<UpdateFinancialPaymentView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    /**
     * The id and name go to updateFinancialPayment in that order, unchanged.
     */
    fun editName(id: String, name: String) {
        checkViewAttached()
        view?.showLoading()

        // hideLoading runs first in both callbacks, so the indicator shown above is cleared
        // whatever the outcome.
        val disposable = mModel.updateFinancialPayment(id, name)
            .subscribe(
                { result ->
                    view?.hideLoading()
                    // A reply whose status is not the success value still lands here and goes to
                    // onFailure; showError is reserved for thrown errors.
                    if (result.status == successStatus) {
                        view?.onSuccess(result)
                    } else {
                        view?.onFailure(result)
                    }

                },
                { throwable ->
                    view?.hideLoading()
                    // The view receives the parsed message and code, never the throwable.
                    view?.showError(
                        ErrorParser.parseMessage(throwable),
                        ErrorParser.parseCode(throwable)
                    )
                })
        // Registration happens after subscribe returns. A source that emits at once has already
        // run its callbacks by this point.
        addDisposable(disposable)
    }
}
