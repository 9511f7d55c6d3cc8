/*
 * Sends a scanned login code id to UserModel.scanLoginCode and reports the reply to the
 * ScanLoginView. A status equal to successStatus goes to onSuccess, and a thrown error goes to
 * showError. Loading is shown before the request and hidden in both callbacks.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class ScanLoginPresenter : BasePresenter<UserContract.ScanLoginView>() {
    /**
     * The model is created on first use, so building the presenter creates no UserModel.
     */
    private val mModel by lazy { UserModel() }

    fun scanLogin(id: String) {
        checkViewAttached()
        view?.showLoading()
        mModel.scanLoginCode(id)
            .subscribe({ entity ->
                view?.hideLoading()
                // A non-success status reaches onFailure with the whole entity, not with an error.
                if (entity.status == successStatus) view?.onSuccess(entity)
                else view?.onFailure(entity)
            }, { e ->
                view?.hideLoading()
                // Both message and code are derived from the same throwable by ErrorParser.
                view?.showError(ErrorParser.parseMessage(e), ErrorParser.parseCode(e))
            }).let { addDisposable(it) }
    }
}
