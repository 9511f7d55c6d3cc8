/*
 * Loads a page of follows of a given type for FollowListView. loadFollows checks the view, shows
 * loading and subscribes to UserModel.fetchFollows. Both callbacks hide loading first; then the
 * success path splits on status, and the error path sends ErrorParser's message and code to
 * showError. The subscription is registered with addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.FollowListView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class GetFollowsPresenter : BasePresenter<FollowListView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    /**
     * type is forwarded unchanged to fetchFollows.
     */
    fun loadFollows(type: Int, page: Int, pageSize: Int) {
        checkViewAttached()
        view?.showLoading()
        // page and pageSize go to the model unchanged; no range check happens here.
        val disposable = mModel.fetchFollows(type, page, pageSize)
                .subscribe({
                    view?.hideLoading()
                    // Only an exact successStatus match counts as success; any other status goes
                    // to onFailure.
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        view?.onFailure(it)
                    }
                }, {
                    view?.hideLoading()
                    view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })
        addDisposable(disposable)
    }


}
