/*
 * Loads a page of addresses for an area and shows them in AddressListView. loadAddresses passes
 * areaId, page and max straight to UserModel.fetchAddresses and subscribes once per call. A
 * successful status calls showAddresses, any other status calls showAddressesFailure, and a thrown
 * error calls showError with ErrorParser's message and code. The subscription is then registered
 * with addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class GetAddressPresenter : BasePresenter<UserContract.AddressListView>() {

    private val mModel by lazy { UserModel() }

    /**
     * page and max are forwarded as given; this method does not check for zero or negative values.
     */
    fun loadAddresses(areaId: String, page: Int, max: Int) {
        checkViewAttached()
        view?.showLoading()
        // hideLoading runs first in both callbacks, so this indicator is cleared on success, on a
        // non-success status and on a thrown error.
        val disposable = mModel.fetchAddresses(areaId, page, max)
            .subscribe(
                { result ->
                    view?.hideLoading()
                    // A delivered response with any other status still reaches the view, through
                    // the failure callback, not showError.
                    if (result.status == successStatus) {
                        view?.showAddresses(result)
                    } else {
                        view?.showAddressesFailure(result)
                    }
                },
                { throwable ->
                    view?.hideLoading()
                    // Only thrown errors land here, reduced to a code and a message.
                    view?.showError(ErrorParser.parseMessage(throwable), ErrorParser.parseCode(throwable))
                }
            )
        addDisposable(disposable)
    }

}
