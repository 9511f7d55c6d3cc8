/*
 * Sends a login verification code to a mobile number for SendLoginCodeView. sendSmsCode checks the
 * view, shows loading and subscribes to UserModel.sendVerifyCode; the subscription is passed
 * straight into addDisposable. Each callback hides loading and then reports through onSuccess,
 * onFailure or showError.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.SendLoginCodeView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 发送短信验证码 Presenter
 */
class LoginSendVerificationCodePresenter : BasePresenter<SendLoginCodeView>() {

    private val mModel by lazy { UserModel() }

    /**
     * mobile is forwarded unchanged; repeated calls each send a new request.
     */
    fun sendSmsCode(mobile: String) {
        checkViewAttached()
        // Both callbacks below hide it again.
        view?.showLoading()
        addDisposable(mModel.sendVerifyCode(mobile)
            .subscribe({ entity ->
                view?.hideLoading()
                // A reply that arrives but carries a status other than successStatus goes to
                // onFailure. Stream errors go to showError instead.
                if (entity.status == successStatus) {
                    view?.onSuccess(entity)
                } else {
                    view?.onFailure(entity)
                }
            }, { throwable ->
                view?.hideLoading()
                view?.showError(ErrorParser.parseMessage(throwable), ErrorParser.parseCode(throwable))
            }))
    }
}
