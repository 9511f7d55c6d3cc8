package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.CodeLoginView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * Presenter - Login with mobile number and code
 */
class LoginPresenter : BasePresenter<CodeLoginView>() {

    private val mModel by lazy { UserModel() }

    /**
     * mobile and code go to the model unchanged; no format check is done here.
     */
    fun login(mobile: String, code: String) {
        checkViewAttached()
        view?.showLoading()

        val disposable = mModel.loginByCode(mobile, code)
            .subscribe(
                { entity ->
                    view?.hideLoading()
                    // A login refused with a non-success status reaches onFailure with the entity;
                    // only thrown errors reach showError.
                    if (entity.status == successStatus) {
                        view?.onSuccess(entity)
                    } else {
                        view?.onFailure(entity)
                    }
                },
                { error ->
                    view?.hideLoading()
                    view?.showError(ErrorParser.parseMessage(error), ErrorParser.parseCode(error))
                }
            )
        addDisposable(disposable)
    }
}
