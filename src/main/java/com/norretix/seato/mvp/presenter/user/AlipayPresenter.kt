/*
 * Sends an order payment through UserModel and reports the outcome to an AlipayView. pay shows
 * loading, subscribes to the model call, hides loading on both paths and picks showSuccess or
 * showFailure by comparing the response status with successStatus; thrown errors go to showError
 * with the message and code from ErrorParser.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.AlipayView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.util.ErrorParser

/**
 * 支付宝支付
 *
 */
class AlipayPresenter : BasePresenter<AlipayView>() {
    
    /**
     * Built lazily on the first pay call, so a presenter that never pays never creates a
     * UserModel.
     */
    private val mModel by lazy {
        UserModel()
    }




    fun pay(orderId: String,
                 payType: Int,
                 price: String,
                 payPrice: String,
                 redPackages: String,
                 financial: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.payOrder(orderId, payType, price, payPrice, redPackages, financial)
            .subscribe({ result: HttpResultEntity<String> ->
                view?.hideLoading()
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
