/*
 * Resets the pay password through UserModel.resetPayPassword and reports to FindPayPasswordView.
 * findPayPassword checks the view, shows loading and subscribes, then hands the disposable to
 * addDisposable via also. The model is created lazily on the first call.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.FindPayPasswordView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 忘记密码逻辑控制器
 */
class FindPayPasswordPresenter : BasePresenter<FindPayPasswordView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    /**
     * password is sent as given; this method adds no length or match check.
     */
    fun findPayPassword(password:String){
        checkViewAttached()
        view?.showLoading()
        // Errors are parsed into a message and a code for onError; a reply with a non-success
        // status goes to onFailure.
        mModel.resetPayPassword(password).subscribe({
            // Hidden first on every path.
            view?.hideLoading()
            if(it.status == successStatus) view?.onSuccess(it) else view?.onFailure(it)
        },{
            view?.hideLoading()
            view?.onError(ErrorParser.parseMessage(it),ErrorParser.parseCode(it))
        }).also {
            addDisposable(it)
        }
    }

}
