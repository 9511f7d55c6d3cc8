/*
 * Creates a pay password through UserModel.createPayPassword and reports the server's answer to
 * the SetPayPasswordView. Loading is shown while the call runs, and the subscription is registered
 * with addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class SetPayPasswordPresenter : BasePresenter<UserContract.SetPayPasswordView>() {
    private val mModel by lazy { UserModel() }

    fun createPayPassword(password: String) {
        checkViewAttached()
        view?.showLoading()
        // The password goes to createPayPassword unchanged, and the result is judged by
        // successStatus below.
        mModel.createPayPassword(password)
            .subscribe({ entity ->
                view?.hideLoading()
                // A completed call whose status differs from successStatus goes to onFailure with
                // the full entity.
                if (entity.status == successStatus) view?.onSuccess(entity)
                else view?.onFailure(entity)
            }, { e ->
                view?.hideLoading()
                // The message and code both come from ErrorParser on the same throwable.
                view?.showError(ErrorParser.parseMessage(e), ErrorParser.parseCode(e))
            }).let { addDisposable(it) }
    }
}
