package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.DeleteOfferView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 删除Offer逻辑控制器
 */
class DeleteOfferPresenter : BasePresenter<DeleteOfferView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    /**
     * Both callbacks use view?., so nothing is shown if the view is gone when the reply arrives.
     */
    fun deleteOffers(ids:String){
        checkViewAttached()

        view?.showLoading()
        mModel.deleteOffers(ids).subscribe({
            view?.hideLoading()
            // Non-success status replies go to onFailure, not onError.
            if(it.status == successStatus) view?.onSuccess(it) else view?.onFailure(it)
        },{
            view?.hideLoading()
            view?.onError(ErrorParser.parseMessage(it),ErrorParser.parseCode(it))
        }).also {
            addDisposable(it)
        }
    }

}
