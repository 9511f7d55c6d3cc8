/*
 * Sends bank card details to UserModel.addBankCard and reports the reply to an AddBankCardView,
 * showing loading before the request and hiding it before onSuccess, onFailure or onError.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class AddBankCardPresenter : BasePresenter<UserContract.AddBankCardView>() {
    /**
     * The model is built on first use, so a presenter that never adds a card creates no UserModel.
     */
    private val mModel by lazy {
        UserModel()
    }
    fun addBankCard(name:String,idcard:String,bank:String,openBank:String,bankCard:String,type:Int,bankId :String,areaId:String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel
            .addBankCard(name, idcard, bank, openBank, bankCard, type,bankId, areaId)
            .subscribe({
                view?.hideLoading()
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, {
                view?.hideLoading()
                // ErrorParser splits the throwable into a message and a code for the view.
                view?.onError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
            })

        addDisposable(disposable)
    }
}
