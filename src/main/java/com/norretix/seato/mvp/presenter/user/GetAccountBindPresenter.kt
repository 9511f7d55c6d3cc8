/*
 * Fetches the account bind list, which takes no arguments, through UserModel, and shows loading
 * until a reply or error arrives, then calls onSuccess, onFailure or onError on AccountBindView.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.AccountBindView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 获取账号关联列表逻辑控制器
 */
class GetAccountBindPresenter : BasePresenter<AccountBindView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun getAccountBind(){
        checkViewAttached()
        view?.showLoading()
        mModel.fetchAccountBind().subscribe({
            view?.hideLoading()
            // hideLoading runs before either callback, so the view's handlers see loading already
            // ended.
            if(it.status == successStatus) view?.onSuccess(it) else view?.onFailure(it)
        },{
            view?.hideLoading()
            view?.onError(ErrorParser.parseMessage(it),ErrorParser.parseCode(it))
        }).also {
            addDisposable(it)
        }
    }

}
