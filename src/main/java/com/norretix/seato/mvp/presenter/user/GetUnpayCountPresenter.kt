/*
 * Fetches the Unpay count for UnpayCountView through UserModel.fetchUnpayCount, which takes no
 * arguments. getUnpayCount checks the view, shows loading and subscribes. A status equal to
 * successStatus goes to onSuccess, any other status goes to onFailure, and thrown errors go to
 * showError. The model is built lazily, and the subscription is registered with addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.UnpayCountView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * Presenter - Unpay Count
 */
class GetUnpayCountPresenter : BasePresenter<UnpayCountView>() {

    private val mModel by lazy { UserModel() }

    /**
     * Each call starts its own request; an earlier one still running is not cancelled here.
     */
    fun getUnpayCount() {
        checkViewAttached()
        view?.showLoading()
        // Loading is shown before subscribing, and each callback hides it again before reporting.
        val disposable = mModel.fetchUnpayCount()
            .subscribe(
                { entity ->
                    view?.hideLoading()
                    if (entity.status == successStatus) {
                        view?.onSuccess(entity)
                    } else {
                        view?.onFailure(entity)
                    }
                },
                { error ->
                    view?.hideLoading()
                    // Message and code are both parsed from the same error, so the view gets them
                    // as a pair.
                    view?.showError(ErrorParser.parseMessage(error), ErrorParser.parseCode(error))
                }
            )
        addDisposable(disposable)
    }
}
