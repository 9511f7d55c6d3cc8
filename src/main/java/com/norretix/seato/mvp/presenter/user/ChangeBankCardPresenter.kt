/*
 * Submits bank card details through UserModel.updateBankCard and reports the server's reply to a
 * ChangeBankCardView. bindBankCard checks the view, shows loading, subscribes and hides loading on
 * both paths. It then routes a reply by status to showSuccess or showFailure, and a thrown error
 * through ErrorParser to showError. The subscription is kept by addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.ChangeBankCardView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.util.ErrorParser

/**
 * 绑定新的银行卡
 *
 */
class ChangeBankCardPresenter : BasePresenter<ChangeBankCardView>() {

    private val mModel by lazy {
        UserModel()
    }

    
    fun bindBankCard(id: String,
                     name: String,
                     idCard: String,
                     bank: String,
                     openBank: String,
                     bankCard: String,
                     type: Int,
                     bankId: String,
                     areaId: String,) {
        checkViewAttached()
        view?.showLoading()
        // All nine values, including the Int type, go to the model unchanged; no field is
        // validated here.
        val disposable = mModel.updateBankCard(id, name, idCard, bank, openBank, bankCard, type, bankId, areaId)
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
