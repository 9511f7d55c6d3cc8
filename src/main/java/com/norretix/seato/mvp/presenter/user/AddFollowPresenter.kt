/*
 * Adds a follow for an id and type and reports the result to AddFollowView. addFollow checks the
 * view, shows loading and subscribes to UserModel.addFollow. The success callback chooses
 * onSuccess or onFailure by comparing status with successStatus, and the error callback sends
 * ErrorParser's message and code to onError.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

class AddFollowPresenter : BasePresenter<UserContract.AddFollowView>() {

    /**
     * Introduce Model use lazy operator.
     */
    private val mModel by lazy {
        UserModel()
    }

    /**
     * This sends id and type to the model's addFollow; the reply is reported as in the other
     * presenters.
     */
    fun addFollow(id:String,type:Int) {
        checkViewAttached()

        view?.showLoading()

        val disposable = mModel
                .addFollow(id, type)
                .subscribe({
                    view?.hideLoading()
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        view?.onFailure(it)
                    }
                }, {
                    view?.hideLoading()
                    // Both parsed values come from the same throwable, so message and code
                    // describe one failure.
                    view?.onError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })

        // The subscription is handed to the base presenter rather than kept here.
        addDisposable(disposable)
    }
}
