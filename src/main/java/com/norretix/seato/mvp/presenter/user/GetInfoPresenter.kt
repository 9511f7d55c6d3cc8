/*
 * Fetches user info for UserInfoView through UserModel.fetchUserInfo, which takes no arguments.
 * getInfo shows loading and subscribes. It reports a status matching successStatus to onSuccess,
 * any other status to onFailure, and thrown errors to showError. The model is created lazily, and
 * the subscription is handed to addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.UserInfoView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class GetInfoPresenter : BasePresenter<UserInfoView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun getInfo() {
        checkViewAttached()
        // Every call starts a new request; an earlier one still running is not cancelled here.
        view?.showLoading()
        val disposable = mModel.fetchUserInfo()
                .subscribe({
                    // Hidden before the result is delivered, on both success and error paths.
                    view?.hideLoading()
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        view?.onFailure(it)
                    }
                }, {
                    view?.hideLoading()
                    view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })
        // Because each subscription is registered, overlapping calls each have their own
        // disposable.
        addDisposable(disposable)
    }


}
