/*
 * Submits a code and password through UserModel.addRedPackage and reports to AddRedPackageView.
 * The model is created lazily on the first call. Loading is shown before the request and hidden
 * first in each callback. A reply whose status matches successStatus goes to onSuccess, any other
 * reply goes to onFailure, and thrown errors go to onError with ErrorParser's message and code.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class AddRedPackagePresenter : BasePresenter<UserContract.AddRedPackageView>() {

    /**
     * Introduce Model use lazy operator.
     */
    private val mModel by lazy {
        UserModel()
    }

    /**
     * Sends the verification code together with the new password.
     * @param code verification code.
     * @param password password.
     */
    fun addRedPackage(code:String,password:String) {
        // Runs before showLoading, so the view is checked before any UI change or request.
        checkViewAttached()

        view?.showLoading()

        val disposable = mModel
                .addRedPackage(code, password)
                .subscribe({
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
