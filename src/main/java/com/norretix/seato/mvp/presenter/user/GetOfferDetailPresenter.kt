/*
 * Loads one offer's detail by id for OfferDetailView. loadOfferDetail checks the view, shows
 * loading and subscribes to UserModel.fetchOfferDetail. A status equal to successStatus goes to
 * onSuccess, and thrown errors are turned into a message and code by ErrorParser for showError.
 * The model is created lazily, and the subscription is registered with addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.OfferDetailView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * Presenter - Offer Detail
 */
class GetOfferDetailPresenter : BasePresenter<OfferDetailView>() {

    private val mModel by lazy { UserModel() }

    /**
     * id is forwarded unchanged; an empty id still sends a request.
     */
    fun loadOfferDetail(id: String) {
        checkViewAttached()
        view?.showLoading()

        // hideLoading runs in both callbacks, so the indicator clears on any outcome; safe calls
        // skip the view if it is gone.
        val disposable = mModel.fetchOfferDetail(id)
            .subscribe(
                { entity ->
                    view?.hideLoading()
                    // A reply with a non-success status still reaches onFailure with its entity,
                    // not showError.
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
        addDisposable(disposable)
    }
}
