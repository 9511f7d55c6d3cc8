/*
 * Submits feedback with its category id, category name and content through UserModel, shows
 * loading while the request runs, and passes the outcome to FeedbackView.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.FeedbackView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 意见反馈逻辑控制器
 */
class FeedBackPresenter : BasePresenter<FeedbackView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun submit(categoryId:String,categoryName:String,content:String){
        checkViewAttached()

        view?.showLoading()
        mModel.submitCategoryContent(categoryId,categoryName,content).subscribe({
            view?.hideLoading()
            if(it.status == successStatus) view?.onSuccess(it) else view?.onFailure(it)
        },{
            view?.hideLoading()
            // ErrorParser turns the throwable into a message and a code before they reach the
            // view.
            view?.onError(ErrorParser.parseMessage(it),ErrorParser.parseCode(it))
        }).also {
            // The subscription is handed to addDisposable rather than dropped.
            addDisposable(it)
        }
    }

}
