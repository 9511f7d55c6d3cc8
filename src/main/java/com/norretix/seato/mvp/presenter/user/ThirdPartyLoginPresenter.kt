/*
 * Logs a user in with a QQ access token and open ID, then hides loading and reports success, a
 * non-success status or a parsed error to the view.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.QqLoginView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 第三方登录 Presenter
 */
class ThirdPartyLoginPresenter : BasePresenter<QqLoginView>() {

    /**
     * Built on first use and reused for later logins.
     */
    private val mModel by lazy { UserModel() }

    fun loginWithThirdParty(accessToken: String, openId: String) {
        checkViewAttached()
        view?.showLoading()

        addDisposable(mModel.loginWithQq(accessToken, openId)
            .subscribe({ entity ->
                view?.hideLoading()
                // Any other status still arrives in this callback and goes to onFailure.
                if (entity.status == successStatus) {
                    view?.onSuccess(entity)
                } else {
                    view?.onFailure(entity)
                }
            }, { throwable ->
                view?.hideLoading()
                // Transport errors get a message and code parsed from the throwable.
                view?.showError(ErrorParser.parseMessage(throwable), ErrorParser.parseCode(throwable))
            })
        )
    }
}
