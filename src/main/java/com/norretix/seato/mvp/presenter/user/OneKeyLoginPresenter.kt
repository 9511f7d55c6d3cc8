/*
 * Logs in with a token through UserModel.loginByToken and reports to OneKeyLoginView.
 * loginWithToken checks the view, shows loading and subscribes. The success callback picks
 * onSuccess or onFailure by comparing status with successStatus, and thrown errors go to
 * showError. The subscription is passed directly to addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.OneKeyLoginView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * Token登录 Presenter
 */
class OneKeyLoginPresenter : BasePresenter<OneKeyLoginView>() {

    private val mModel by lazy { UserModel() }

    /**
     * token is forwarded unchanged; an empty token still sends a request.
     */
    fun loginWithToken(token: String) {
        checkViewAttached()
        // Every callback below hides this again. With no view attached, the view? calls do
        // nothing.
        view?.showLoading()

        addDisposable(mModel.loginByToken(token)
            .subscribe({ entity ->
                view?.hideLoading()
                // A non-success status is a business failure, separate from the stream errors
                // handled by showError.
                if (entity.status == successStatus) {
                    view?.onSuccess(entity)
                } else {
                    view?.onFailure(entity)
                }
            }, { throwable ->
                view?.hideLoading()
                view?.showError(ErrorParser.parseMessage(throwable), ErrorParser.parseCode(throwable))
            })
        )
    }
}
