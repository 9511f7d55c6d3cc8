/*
 * Loads a page of red packages for RedPackageListView, filtered by a status string.
 * loadRedPackages checks the view, shows loading and subscribes to UserModel.fetchRedPackages. The
 * status parameter is only a request argument; the reply's own entity.status decides between
 * onSuccess and onFailure. Thrown errors go to showError, and the subscription is registered with
 * addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.RedPackageListView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * Presenter - Red Package List
 */
class GetRedPackagesPresenter : BasePresenter<RedPackageListView>() {

    /**
     * Created by lazy on the first load and reused afterwards.
     */
    private val mModel by lazy { UserModel() }

    fun loadRedPackages(status: String, page: Int, pageSize: Int) {
        checkViewAttached()
        view?.showLoading()

        // status, page and pageSize go to the model unchanged; no range check is done here.
        val disposable = mModel.fetchRedPackages(status, page, pageSize)
            .subscribe(
                { entity ->
                    view?.hideLoading()
                    // A non-success status reaches onFailure with the entity, so the view can tell
                    // a refused request from a thrown error.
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
