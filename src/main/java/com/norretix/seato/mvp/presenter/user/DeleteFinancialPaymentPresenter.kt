package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.FinancialTipView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 删除金融收入逻辑控制器
 */
class DeleteFinancialPaymentPresenter : BasePresenter<FinancialTipView>() {

    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun delete(ids:String){
        checkViewAttached()

        mView?.showLoading()
        mModel.deleteIds(ids).subscribe({
            // Hidden before the result is reported on both paths, so the loader never outlives the
            // request.
            mView?.hideLoading()
            // Replies with a status other than successStatus count as failures.
            if(it.status == successStatus) mView?.onSuccess(it) else mView?.onFailure(it)
        },{
            mView?.hideLoading()
            mView?.onError(ErrorParser.parseMessage(it),ErrorParser.parseCode(it))
        }).also {
            addDisposable(it)
        }
    }

}
