/*
 * Deletes follows of the given type named by an ids string through UserModel, and reports the
 * result to the view, hiding loading however the request ends.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.DeleteFollowView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 删除我的关注逻辑控制器
 */
class DeleteFollowPresenter : BasePresenter<DeleteFollowView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun deleteFollow(ids:String,type:Int){
        checkViewAttached()

        view?.showLoading()
        mModel.deleteFollows(ids,type).subscribe({
            view?.hideLoading()
            // A reply whose status is not successStatus goes to onFailure, while a thrown error
            // goes to the onError branch below.
            if(it.status == successStatus) view?.onSuccess(it) else view?.onFailure(it)
        },{
            view?.hideLoading()
            view?.onError(ErrorParser.parseMessage(it),ErrorParser.parseCode(it))
        }).also {
            addDisposable(it)
        }
    }

}
