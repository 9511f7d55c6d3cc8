/*
 * Changes a password through UserModel.changePassword and reports the result to a
 * ChangePayPasswordView. changePassword shows loading, hides it once the call ends either way, and
 * sends a reply to showSuccess or showFailure by its status, or a thrown error to showError with
 * ErrorParser's message and code.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.ChangePayPasswordView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.util.ErrorParser

/**
 * 设置提现密码
 *
 */
class ChangePayPasswordPresenter : BasePresenter<ChangePayPasswordView>() {
    
    private val mModel by lazy {
        UserModel()
    }

    
    fun changePassword(password: String, newPassword: String) {
        checkViewAttached()
        view?.showLoading()
        // Both passwords go to the model as given; nothing here compares or checks them.
        val disposable = mModel.changePassword(password, newPassword)
            .subscribe({ result: HttpResultEntity<String> ->
                view?.hideLoading()
                if (result.status == successStatus) {
                    view?.showSuccess(result)
                } else {
                    view?.showFailure(result)
                }
            }, { e: Throwable ->
                view?.hideLoading()
                view?.showError(ErrorParser.parseMessage(e), ErrorParser.parseCode(e))
            })
        addDisposable(disposable)
    }

}
