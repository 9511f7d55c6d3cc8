/*
 * Fetches one page of balance records and routes the reply to the attached view: the record list,
 * a status failure, or a parsed error, with the loading indicator framing the request.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class GetBalanceRecordsPresenter : BasePresenter<UserContract.BalanceRecordListView>() {

    private val mModel by lazy { UserModel() }

    fun getBalanceRecords(page: Int, max: Int) {
        checkViewAttached()
        // Loading is shown before subscribing and hidden first in both callbacks, so neither
        // outcome leaves it visible.
        view?.showLoading()
        val disposable = mModel.fetchBalanceRecords(page, max)
            .subscribe(
                { result ->
                    view?.hideLoading()
                    // A reply that arrives with any other status still reaches the view, but as a
                    // failure.
                    if (result.status == successStatus) {
                        view?.showBalanceRecords(result)
                    } else {
                        view?.showBalanceRecordsFailure(result)
                    }
                },
                { throwable ->
                    view?.hideLoading()
                    view?.showError(ErrorParser.parseMessage(throwable), ErrorParser.parseCode(throwable))
                }
            )
        addDisposable(disposable)
    }

}
