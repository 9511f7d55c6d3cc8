/*
 * Sends a financial payment verification code to a mobile number and reports to
 * FinancialPaymentCodeView. sendCode subscribes to UserModel.sendFinancialPaymentCode and uses
 * also to pass the returned disposable to addDisposable without a local variable. Thrown errors
 * reach onError with ErrorParser's message and code.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.FinancialPaymentCodeView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 发送手机验证码逻辑控制器
 */
class FinancialPaymentSendVerificationCodePresenter : BasePresenter<FinancialPaymentCodeView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    /**
     * mobile is forwarded unchanged; no format check is done here.
     */
    fun sendCode(mobile:String){
        checkViewAttached()

        // Shown before subscribing and hidden in both callbacks, so every outcome closes the
        // loader.
        view?.showLoading()
        mModel.sendFinancialPaymentCode(mobile).subscribe({
            view?.hideLoading()
            // Only a status equal to successStatus reaches onSuccess.
            if(it.status == successStatus) view?.onSuccess(it) else view?.onFailure(it)
        },{
            view?.hideLoading()
            view?.onError(ErrorParser.parseMessage(it),ErrorParser.parseCode(it))
        }).also {
            addDisposable(it)
        }
    }

}
