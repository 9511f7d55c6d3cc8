/*
 * Loads a page of offers for OfferListView. loadOffers checks the view, shows loading and
 * subscribes to UserModel.fetchOffers with page and size. Both callbacks hide loading before
 * reporting: a reply goes by status to onSuccess or onFailure, and thrown errors go to showError.
 * Each call's subscription is registered with addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.OfferListView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * Presenter - Offer List
 */
class GetOffersPresenter : BasePresenter<OfferListView>() {

    /**
     * Built on the first load, not when the presenter is created.
     */
    private val mModel by lazy { UserModel() }

    /**
     * page and size go to the model unchanged; no range check is made, and each call starts a new
     * request without cancelling an earlier one.
     */
    fun loadOffers(page: Int, size: Int) {
        checkViewAttached()
        view?.showLoading()

        val disposable = mModel.fetchOffers(page, size)
            .subscribe(
                { entity ->
                    view?.hideLoading()
                    // Any status other than successStatus goes to onFailure with the entity, so
                    // the view can still read it.
                    if (entity.status == successStatus) {
                        view?.onSuccess(entity)
                    } else {
                        view?.onFailure(entity)
                    }
                },
                { error ->
                    view?.hideLoading()
                    // Only thrown errors land here, mapped to a message and a code.
                    view?.showError(ErrorParser.parseMessage(error), ErrorParser.parseCode(error))
                }
            )
        addDisposable(disposable)
    }
}
