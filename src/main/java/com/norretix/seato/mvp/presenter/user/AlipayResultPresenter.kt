/*
 * Sends the fields of a payment result to the server through UserModel.notifyPayResult and reports
 * the reply to an AlipayResultView. submitResult shows loading, subscribes, and hides loading on
 * both the reply and error paths. A reply then goes to showSuccess or showFailure, and a thrown
 * error goes to showError with the message and code from ErrorParser. The subscription is handed
 * to addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.AlipayResultView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.util.ErrorParser

/**
 * 支付宝
 *
 */
class AlipayResultPresenter : BasePresenter<AlipayResultView>() {

    private val mModel by lazy {
        UserModel()
    }


    fun submitResult(resultStatus: String,
                           outTradeNo: String,
                           code: String,
                           totalAmount: String,
                           sign: String,
                           signType: String,
                           appId: String,) {
        checkViewAttached()
        view?.showLoading()
        // The seven arguments are passed in the order the method receives them, with no checking
        // or trimming.
        val disposable = mModel.notifyPayResult(resultStatus, outTradeNo, code, totalAmount, sign, signType, appId)
            .subscribe({ result: HttpResultEntity<String> ->
                view?.hideLoading()
                // Any status other than successStatus counts as a rejection shown through
                // showFailure.
                if (result.status == successStatus) {
                    view?.showSuccess(result)
                } else {
                    view?.showFailure(result)
                }
            }, { e: Throwable ->
                view?.hideLoading()
                view?.showError(ErrorParser.parseMessage(e), ErrorParser.parseCode(e))
            })
        addDisposable(disposable)
    }

}
