/*
 * Asks UserModel to delete addresses by an id string and reports the outcome to the
 * DeleteAddressView, with loading shown while the call runs. The subscription is registered
 * through addDisposable once subscribe returns it.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class RemoveAddressPresenter : BasePresenter<UserContract.DeleteAddressView>() {
    private val mModel by lazy { UserModel() }

    fun deleteItems(ids: String) {
        checkViewAttached()
        view?.showLoading()
        // The subscription is passed to addDisposable through let, where it joins the presenter's
        // other subscriptions.
        mModel.deleteAddresses(ids)
            .subscribe({ entity ->
                view?.hideLoading()
                // Only a status equal to successStatus counts as success. Any other status from a
                // completed call goes to onFailure.
                if (entity.status == successStatus) view?.onSuccess(entity)
                else view?.onFailure(entity)
            }, { e ->
                view?.hideLoading()
                // Errors raised by the call end up here instead.
                view?.showError(ErrorParser.parseMessage(e), ErrorParser.parseCode(e))
            }).let { addDisposable(it) }
    }
}
