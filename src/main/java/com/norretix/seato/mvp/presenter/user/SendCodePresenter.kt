package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.FinancialRemarkView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 发送手机验证码逻辑控制器
 */
class SendCodePresenter : BasePresenter<FinancialRemarkView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun sendMobileCode(mobile:String){
        checkViewAttached()

        // Shown before subscribing and hidden in both callbacks, so every outcome closes the
        // loader.
        mView?.showLoading()
        mModel.checkMobile(mobile).subscribe({
            mView?.hideLoading()
            // Only a status equal to successStatus reaches onSuccess.
            if(it.status == successStatus) mView?.onSuccess(it) else mView?.onFailure(it)
        },{
            mView?.hideLoading()
            mView?.onError(ErrorParser.parseMessage(it),ErrorParser.parseCode(it))
        }).also {
            addDisposable(it)
        }
    }

}
