package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.SignatureView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * description ：优惠券逻辑处理类
 */
class CouponPresenter : BasePresenter<SignatureView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun fetchCoupons(status: Int) {
        checkViewAttached()
        mRootView?.showLoading()

        // status is forwarded to fetchStatusText unchanged.
        val d = mModel.fetchStatusText(status)
            .subscribe(
                { t ->
                    mRootView?.hideLoading()
                    // A server-side refusal arrives here as a normal reply and is routed to
                    // onFailure; showError sees only thrown errors.
                    if (t.status == getSuccessStatus()) {
                        mRootView?.onSuccess(t)
                    } else {
                        mRootView?.onFailure(t)
                    }

                },
                { throwable ->
                    mRootView?.hideLoading()
                    mRootView?.showError(
                        ErrorParser.getErrorMessage(throwable),
                        ErrorParser.getErrorCode(throwable)
                    )
                })
        addDisposable(d)
    }
}
