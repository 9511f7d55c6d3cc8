/*
 * Fetches share info for the attached view, showing loading until the fetch succeeds or errors,
 * routing the entity by status to onSuccess or onFailure, routing thrown errors to showError, and
 * registering the subscription through addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class SharePresenter : BasePresenter<UserContract.ShareInfoView>() {
    private val mModel by lazy { UserModel() }

    fun loadShare() {
        checkViewAttached()
        view?.showLoading()
        mModel.fetchShareInfo()
            .subscribe({ entity ->
                view?.hideLoading()
                // A delivered entity whose status differs from successStatus goes to onFailure,
                // not showError.
                if (entity.status == successStatus) view?.onSuccess(entity)
                else view?.onFailure(entity)
            }, { e ->
                view?.hideLoading()
                view?.showError(ErrorParser.parseMessage(e), ErrorParser.parseCode(e))
            }).let { addDisposable(it) }
    }
}
