/*
 * Creates a WeChat Pay order: payWx forwards the order id, pay type, prices, red packages and
 * financial value unchanged to UserModel.createWxPay and reports the outcome to the attached
 * WxPayView.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.WxPayView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * description ：微信支付逻辑处理类
 */
class WxpayPresenter : BasePresenter<WxPayView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun payWx(
        orderId: String,
        payType: Int,
        price: String,
        payPrice: String,
        redPackages: String,
        financial: String
    ) {
        // The view's attachment is checked before any loading is shown or any request is made.
        checkViewAttached()
        view?.showLoading()

        val disposable = mModel.createWxPay(orderId, payType, price, payPrice, redPackages, financial)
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
                    view?.showError(
                        ErrorParser.parseMessage(throwable),
                        ErrorParser.parseCode(throwable)
                    )
                })
        // The subscription is passed to addDisposable rather than discarded when payWx returns.
        addDisposable(disposable)
    }
}
