/*
 * Cancels an account binding of a given type for the UnbindView. unbind checks the view, shows
 * loading and calls cancelAccountBind on a lazily built UserModel. It reports one outcome per
 * request: onSuccess when status equals successStatus, onFailure for other statuses, and showError
 * for thrown errors. The returned subscription is registered with addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.UnbindView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * description ：优惠券逻辑处理类
 */
class AccountUnBindPresenter : BasePresenter<UnbindView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun unbind(type: Int) {
        checkViewAttached()
        view?.showLoading()

        // type is forwarded to cancelAccountBind unchanged.
        val disposable = mModel.cancelAccountBind(type)
            .subscribe(
                { result ->
                    view?.hideLoading()
                    // A server-side refusal arrives here as a normal reply and is routed to
                    // onFailure; showError sees only thrown errors.
                    if (result.status == successStatus) {
                        view?.onSuccess(result)
                    } else {
                        view?.onFailure(result)
                    }

                },
                { throwable ->
                    view?.hideLoading()
                    view?.showError(
                        ErrorParser.parseMessage(throwable),
                        ErrorParser.parseCode(throwable)
                    )
                })
        // This is registered only after subscribe returns, so the request may already be running,
        // or even finished, when the disposable is added.
        addDisposable(disposable)
    }
}
