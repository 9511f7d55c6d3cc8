/*
 * Fetches one page of bank cards for the attached view, toggling the loading state and routing the
 * reply to the card list, the failure display, or a parsed error.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class GetBankCardsPresenter : BasePresenter<UserContract.BankCardListView>() {

    private val mModel by lazy { UserModel() }

    fun loadBankCards(page: Int, max: Int) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.fetchBankCards(page, max)
            .subscribe(
                { result ->
                    view?.hideLoading()
                    if (result.status == successStatus) {
                        view?.showBankCards(result)
                    } else {
                        view?.showBankCardsFailure(result)
                    }
                },
                { throwable ->
                    view?.hideLoading()
                    // The message and the code are both parsed from the same thrown error.
                    view?.showError(ErrorParser.parseMessage(throwable), ErrorParser.parseCode(throwable))
                }
            )
        // The subscription is handed to the base presenter instead of being dropped here.
        addDisposable(disposable)
    }

}
