package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ImageCaptchaView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 删除我的关注逻辑控制器
 */
class DeleteFollowPresenter : BasePresenter<ImageCaptchaView>() {

    /**
     * Created on first use, not when the presenter is built.
     */
    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun updateStatus(ids:String,status:Int){
        checkViewAttached()

        mView?.showLoading()
        mModel.removeIds(ids,status).subscribe({
            mView?.hideLoading()
            // Only a status equal to successStatus reaches onSuccess; any other reply goes to
            // onFailure, while thrown errors go to onError.
            if(it.status == successStatus) mView?.onSuccess(it) else mView?.onFailure(it)
        },{
            mView?.hideLoading()
            mView?.onError(ErrorParser.parseMessage(it),ErrorParser.parseCode(it))
        }).also {
            addDisposable(it)
        }
    }

}
