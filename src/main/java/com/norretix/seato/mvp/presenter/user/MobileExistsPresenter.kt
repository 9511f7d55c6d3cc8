/*
 * Checks through UserModel.checkMobileExists whether a mobile number exists for a given type, and
 * reports to MobileExistsView. The subscription is handed to addDisposable with let. Thrown errors
 * reach showError with ErrorParser's message and code.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * Every request follows one path: show loading, call the model, hide loading, then report the
 * result.
 */
class MobileExistsPresenter : BasePresenter<UserContract.MobileExistsView>() {
    private val mModel by lazy { UserModel() }

    /**
     * mobile and type are forwarded unchanged; no format check is done here.
     */
    fun checkMobileExists(mobile: String, type: Int) {
        checkViewAttached()
        view?.showLoading()
        mModel.checkMobileExists(mobile, type)
            .subscribe({ entity ->
                view?.hideLoading()
                // A completed call counts as success only when its status equals successStatus.
                if (entity.status == successStatus) view?.onSuccess(entity)
                else view?.onFailure(entity)
            }, { e ->
                view?.hideLoading()
                view?.showError(ErrorParser.parseMessage(e), ErrorParser.parseCode(e))
            }).let { addDisposable(it) }
    }
}
