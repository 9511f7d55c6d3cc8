/*
 * Fetches open invoice detail for OpenInvoiceDetailView through UserModel.fetchOpenInvoiceDetail,
 * which takes no arguments. getOpenInvoiceDetail checks the view, shows loading and subscribes. A
 * status equal to successStatus goes to onSuccess, any other status goes to onFailure, and thrown
 * errors go to showError with ErrorParser's message and code. The model is created lazily on first
 * use.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.OpenInvoiceDetailView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * Presenter - Open Invoice
 */
class GetOpenInvoiceDetailPresenter : BasePresenter<OpenInvoiceDetailView>() {

    private val mModel by lazy { UserModel() }

    /**
     * Each call starts a new request; one already running is not cancelled here.
     */
    fun getOpenInvoiceDetail() {
        checkViewAttached()
        view?.showLoading()

        val disposable = mModel.fetchOpenInvoiceDetail()
            .subscribe(
                { entity ->
                    view?.hideLoading()
                    // Server-side refusals arrive as a status on a normal reply, so they are split
                    // off here, apart from thrown errors.
                    if (entity.status == successStatus) {
                        view?.onSuccess(entity)
                    } else {
                        view?.onFailure(entity)
                    }
                },
                { error ->
                    view?.hideLoading()
                    view?.showError(ErrorParser.parseMessage(error), ErrorParser.parseCode(error))
                }
            )
        // Kept with the presenter's other subscriptions so this request can be disposed with them.
        addDisposable(disposable)
    }
}
