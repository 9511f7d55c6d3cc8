/*
 * Loads a page of messages for MessageListView. loadMessages checks the view, shows loading and
 * subscribes to UserModel.fetchMessages with the given page and pageSize. The success callback
 * hides loading and chooses onSuccess or onFailure by status, and the error callback reports
 * through showError. The model is built lazily on first use, and each subscription goes to
 * addDisposable.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.MessageListView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class GetMessagesPresenter : BasePresenter<MessageListView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun loadMessages(page: Int, pageSize: Int) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.fetchMessages(page, pageSize)
                .subscribe({
                    // view is null-checked at each use, so a view gone before the reply arrives is
                    // skipped.
                    view?.hideLoading()
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        view?.onFailure(it)
                    }
                }, {
                    // Hidden first so a failed request never leaves loading on screen.
                    view?.hideLoading()
                    view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })
        addDisposable(disposable)
    }


}
