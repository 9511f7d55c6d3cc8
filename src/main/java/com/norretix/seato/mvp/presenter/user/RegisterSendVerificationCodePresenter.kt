/*
 * Sends a registration code request for a mobile number through UserModel and reports the reply to
 * the attached SendRegisterCodeView. A loading indicator is shown while the request runs. The
 * subscription is handed to addDisposable rather than kept here.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.SendRegisterCodeView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 手机号校验 Presenter
 */
class RegisterSendVerificationCodePresenter : BasePresenter<SendRegisterCodeView>() {

    /**
     * Created on first use; the presenter keeps one UserModel for all its calls.
     */
    private val mModel by lazy { UserModel() }

    fun sendRegisterCode(mobile: String) {
        // Runs the base presenter's attachment check before the view is touched.
        checkViewAttached()
        // Each callback below hides it again.
        view?.showLoading()

        // The check is made through sendRegisterCode. The view learns the outcome only through
        // onSuccess, onFailure or showError.
        addDisposable(mModel.sendRegisterCode(mobile)
            .subscribe({ entity ->
                view?.hideLoading()
                // successStatus comes from BasePresenter. A reply with any other status counts as
                // a rejected request, not as an error.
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
