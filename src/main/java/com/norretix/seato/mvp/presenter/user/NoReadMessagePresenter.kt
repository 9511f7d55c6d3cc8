package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.NoReadMessageView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class NoReadMessagePresenter : BasePresenter<NoReadMessageView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun loadNoReadMessage() {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.fetchNoReadMessage()
                .subscribe({
                    view?.hideLoading()
                    // A reply whose status differs from successStatus still arrives here and goes
                    // to onFailure, not showError.
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        view?.onFailure(it)
                    }
                }, {
                    view?.hideLoading()
                    view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })
        // Handed to the base presenter instead of being kept locally.
        addDisposable(disposable)
    }


}
