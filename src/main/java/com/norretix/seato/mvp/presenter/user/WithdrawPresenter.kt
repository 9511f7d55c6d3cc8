/*
 * Sends a withdrawal to a bank card: withdraw passes the card, amount and password to the lazily
 * built UserModel and reports the outcome to the attached WithdrawalView. Loading is hidden on
 * both the result path and the error path before the view hears the outcome.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.WithdrawalView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * description ：提现逻辑处理类
 */
class WithdrawPresenter : BasePresenter<WithdrawalView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun withdraw(bankCard: String, money: String, password: String) {
        checkViewAttached()
        view?.showLoading()

        val disposable = mModel.withdrawToBankCard(bankCard, money, password)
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
                    // Errors raised in the stream reach the view as a parsed message and code
                    // rather than as a result object.
                    view?.showError(
                        ErrorParser.parseMessage(throwable),
                        ErrorParser.parseCode(throwable)
                    )
                })
        addDisposable(disposable)
    }
}
