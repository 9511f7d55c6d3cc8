package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.WechatLoginView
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
        mRootView?.showLoading()

        // The code is passed through unchanged; success and failure are told apart only by
        // comparing status with getSuccessStatus.
        val d = mModel.loginWithThirdCode(code)
            .subscribe(
                { t ->
                    mRootView?.hideLoading()
                    if (t.status == getSuccessStatus()) {
                        mRootView?.onSuccess(t)
                    } else {
                        mRootView?.onFailure(t)
                    }

                },
                { throwable ->
                    mRootView?.hideLoading()
                    // The loading indicator is already hidden before the error is shown.
                    mRootView?.showError(
                        ErrorParser.getErrorMessage(throwable),
                        ErrorParser.getErrorCode(throwable)
                    )
                })
        // The returned Disposable is handed to addDisposable rather than dropped.
        addDisposable(d)
    }
}
