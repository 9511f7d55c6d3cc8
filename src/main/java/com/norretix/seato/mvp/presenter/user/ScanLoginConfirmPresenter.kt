/*
 * Confirms a scan login by id through UserModel.confirmScanLogin and tells the
 * ScanLoginConfirmView whether the server accepted it. A loading indicator brackets the call, and
 * the subscription is handed to addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class ScanLoginConfirmPresenter : BasePresenter<UserContract.ScanLoginConfirmView>() {
    private val mModel by lazy { UserModel() }

    /**
     * The id goes to confirmScanLogin unchanged.
     */
    fun confirmLogin(id: String) {
        checkViewAttached()
        view?.showLoading()
        // Both callbacks call hideLoading first, which ends the loading shown above.
        mModel.confirmScanLogin(id)
            .subscribe({ entity ->
                view?.hideLoading()
                // A completed call is not a success by itself; its status must match
                // successStatus.
                if (entity.status == successStatus) view?.onSuccess(entity)
                else view?.onFailure(entity)
            }, { e ->
                view?.hideLoading()
                // Message and code both come from ErrorParser, so the view gets parsed values
                // instead of the throwable itself.
                view?.showError(ErrorParser.parseMessage(e), ErrorParser.parseCode(e))
            }).let { addDisposable(it) }
    }
}
