/*
 * Binds a Qq account for the attached BindQqView. bindQq passes the access token and open id to
 * UserModel, shows loading, and routes the single reply to onSuccess, onFailure or showError. The
 * model is built lazily and kept for the presenter's lifetime, and each request's subscription is
 * handed to addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.BindQqView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class AccountBindQQPresenter : BasePresenter<BindQqView>() {

    /**
     * Built by lazy on the first bindQq call; later calls reuse the same instance.
     */
    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun bindQq(accessToken: String, openId: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.bindQq(accessToken, openId)
                .subscribe({
                    // Loading is hidden first on both paths, so it never stays shown.
                    view?.hideLoading()
                    // A reply whose status is not successStatus goes to onFailure; only thrown
                    // errors reach showError.
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        view?.onFailure(it)
                    }
                }, {
                    view?.hideLoading()
                    view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })
        addDisposable(disposable)
    }


}
