/*
 * Verifies a code through UserModel.verifyCode for CheckFindPayPasswordCodeView. checkCode checks
 * the view, shows loading and subscribes. The reply is typed HttpResultEntity<String>, so a
 * mismatch with the model's return type fails to compile. A status equal to successStatus calls
 * showSuccess, any other status calls showFailure, and a thrown error calls showError.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.CheckFindPayPasswordCodeView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.util.ErrorParser

/**
 * 使用兑换码
 *
 */
class CheckFindPayPasswordCodePresenter : BasePresenter<CheckFindPayPasswordCodeView>() {

    private val mModel by lazy {
        UserModel()
    }


    fun checkCode(code: String) {
        checkViewAttached()
        view?.showLoading()
        // The code is sent as typed; an empty or repeated code still makes a request.
        val disposable = mModel.verifyCode(code)
            .subscribe({ result: HttpResultEntity<String> ->
                view?.hideLoading()
                if (result.status == successStatus) {
                    view?.showSuccess(result)
                } else {
                    view?.showFailure(result)
                }
            }, { e: Throwable ->
                view?.hideLoading()
                // Message and code both come from ErrorParser reading the thrown error.
                view?.showError(ErrorParser.parseMessage(e), ErrorParser.parseCode(e))
            })
        // Each checkCode call registers its own subscription here.
        addDisposable(disposable)
    }

}
