/*
 * Binds a Wx account from a code. bindWx checks the view, shows loading and asks UserModel to
 * bind. It then splits the reply by status into onSuccess or onFailure, and sends thrown errors
 * through ErrorParser to showError. Each call makes its own request and subscription, which goes
 * to addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.BindWxView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * description ：验证码
 */
class AccountBindWxPresenter : BasePresenter<BindWxView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    /**
     * code is passed to the model unchanged; no empty or format check is made here.
     */
    fun bindWx(code: String) {
        checkViewAttached()
        view?.showLoading()

        // Each view call uses ?., so if the view is null when the reply arrives, those calls
        // are skipped without throwing.
        val disposable = mModel.bindWx(code)
            .subscribe(
                { result ->
                    view?.hideLoading()
                    if (result.status == successStatus) {
                        view?.onSuccess(result)
                    } else {
                        view?.onFailure(result)
                    }

                },
                { throwable ->
                    view?.hideLoading()
                    // Message and code are both taken from the same throwable by ErrorParser.
                    view?.showError(
                        ErrorParser.parseMessage(throwable),
                        ErrorParser.parseCode(throwable)
                    )
                })
        addDisposable(disposable)
    }
}
