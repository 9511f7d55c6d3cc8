package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.AvatarView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * description ：验证码
 */
class VerifyCodePresenter : BasePresenter<AvatarView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun verifyCode(code: String) {
        checkViewAttached()
        mRootView?.showLoading()

        // Each mRootView call uses ?., so if the view is null when the reply arrives, those calls
        // are skipped without throwing.
        val d = mModel.fetchByCode(code)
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
                    // Message and code are both taken from the same throwable by ErrorParser.
                    mRootView?.showError(
                        ErrorParser.getErrorMessage(throwable),
                        ErrorParser.getErrorCode(throwable)
                    )
                })
        addDisposable(d)
    }
}
