/*
 * Logs in through UserModel.loginByCodeWithAuth with a mobile number and SMS code, plus a type and
 * an auths value, and reports to RegisterView. loginWithSmsCode checks the view, shows loading and
 * subscribes. The reply goes to onSuccess or onFailure by status, thrown errors go to showError
 * with ErrorParser's message and code, and the subscription goes to addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.RegisterView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 短信验证码登录 Presenter
 */
class RegisterPresenter : BasePresenter<RegisterView>() {

    /**
     * Created on the first login call and reused after.
     */
    private val mModel by lazy { UserModel() }

    fun loginWithSmsCode(mobile: String, code: String, type: Int, auths: String) {
        checkViewAttached()
        view?.showLoading()

        // mobile and code are both Strings, so their order must match loginByCodeWithAuth.
        // type and auths are forwarded unchanged.
        addDisposable(mModel.loginByCodeWithAuth(mobile, code, type, auths)
            .subscribe({ entity ->
                view?.hideLoading()
                // A non-success status is reported with the entity via onFailure, not as an error.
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
