/*
 * Requests an account verification code through UserModel.sendAccountCode, taking no input from
 * the caller. The reply goes to the SendFindPayPasswordCodeView, and the subscription is
 * registered with addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class SendFindPayPasswordCodePresenter : BasePresenter<UserContract.SendFindPayPasswordCodeView>() {
    private val mModel by lazy { UserModel() }

    fun sendCode() {
        checkViewAttached()
        // The view is reached with ?. so callbacks that arrive after view becomes null are
        // skipped.
        view?.showLoading()
        // sendAccountCode is called with no argument; nothing from the view goes into the request.
        mModel.sendAccountCode()
            .subscribe({ entity ->
                view?.hideLoading()
                // Only a status equal to successStatus counts as success. Any other status reaches
                // onFailure with the whole entity.
                if (entity.status == successStatus) view?.onSuccess(entity)
                else view?.onFailure(entity)
            }, { e ->
                view?.hideLoading()
                // Thrown errors bypass onFailure; showError gets the parsed message and code.
                view?.showError(ErrorParser.parseMessage(e), ErrorParser.parseCode(e))
            }).let { addDisposable(it) }
    }
}
