package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.OfferRemarkView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 删除Offer逻辑控制器
 */
class DeleteOfferPresenter : BasePresenter<OfferRemarkView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    /**
     * Both callbacks use mView?., so nothing is shown if the view is gone when the reply arrives.
     */
    fun collect(ids:String){
        checkViewAttached()

        mView?.showLoading()
        mModel.fetchByCodeIds(ids).subscribe({
            mView?.hideLoading()
            // Non-success status replies go to onFailure, not onError.
            if(it.status == successStatus) mView?.onSuccess(it) else mView?.onFailure(it)
        },{
            mView?.hideLoading()
            mView?.onError(ErrorParser.parseMessage(it),ErrorParser.parseCode(it))
        }).also {
            addDisposable(it)
        }
    }

}
