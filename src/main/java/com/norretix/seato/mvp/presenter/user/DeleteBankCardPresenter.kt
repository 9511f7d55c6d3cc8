/*
 * Deletes a bank card by id through UserModel.deleteBankCard and reports the reply to a
 * DeleteBankCardView. deleteBankCard shows loading and hides it on both the reply and error paths.
 * It calls showSuccess only when the status equals successStatus and showFailure otherwise, and
 * for a thrown error it calls showError with ErrorParser's message and code.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.DeleteBankCardView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.util.ErrorParser

/**
 * 删除银行卡
 *
 */
class DeleteBankCardPresenter : BasePresenter<DeleteBankCardView>() {
    
    /**
     * Built on the first deleteBankCard call.
     */
    private val mModel by lazy {
        UserModel()
    }

    fun deleteBankCard(id: String) {
        checkViewAttached()
        view?.showLoading()
        // Calls deleteBankCard with the given id; an empty id is not rejected here.
        val disposable = mModel.deleteBankCard(id)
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
