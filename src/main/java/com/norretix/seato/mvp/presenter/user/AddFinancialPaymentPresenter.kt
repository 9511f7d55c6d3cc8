/*
 * Adds a financial payment entry from a mobile number, code and name, and reports back to
 * AddFinancialPaymentView. The call runs checkViewAttached and showLoading, then subscribes to
 * UserModel.addFinancialPayment; each callback hides loading before reporting. Thrown errors go to
 * the view's onError rather than showError, with the message and code taken from ErrorParser.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class AddFinancialPaymentPresenter : BasePresenter<UserContract.AddFinancialPaymentView>() {

    /**
     * Introduce Model use lazy operator.
     */
    private val mModel by lazy {
        // Created on first use and then reused for every call on this presenter.
        UserModel()
    }

    /**
     * Adds a financial payment contact and reports the result to the view.
     */
    fun addPayment(mobile:String,code:String,name:String) {
        checkViewAttached()

        view?.showLoading()

        // Arguments go in the order mobile, code, name. All three are Strings, so swapping them
        // would still compile.
        val disposable = mModel
                .addFinancialPayment(mobile, code, name)
                .subscribe({
                    // view is nullable, so if the view has gone by the time the reply arrives
                    // these calls are skipped.
                    view?.hideLoading()
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        view?.onFailure(it)
                    }
                }, {
                    view?.hideLoading()
                    view?.onError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })

        addDisposable(disposable)
    }
}
