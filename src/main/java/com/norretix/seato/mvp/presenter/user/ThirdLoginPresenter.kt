/*
 * Runs a third-party login by code: thirdLogin shows loading, asks the lazily built UserModel to
 * log in with the code, then hides loading and reports to the attached WechatLoginView.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.WechatLoginView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * description ：第三方登录逻辑处理类
 */
class ThirdLoginPresenter : BasePresenter<WechatLoginView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun thirdLogin(code: String) {
        checkViewAttached()
        view?.showLoading()

        val disposable = mModel.loginWithThirdCode(code)
            .subscribe(
                { result ->
                    view?.hideLoading()
                    // A delivered result is still split by its status field: only a match with
                    // successStatus counts as success, and any other status goes to onFailure.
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
        addDisposable(disposable)
    }
}
