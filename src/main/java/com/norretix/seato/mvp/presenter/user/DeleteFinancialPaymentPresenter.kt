/*
 * Deletes financial payment records named by the ids string through UserModel, shows loading
 * around the request, and sends the reply to the view's success, failure or error callback.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.DeleteFinancialPaymentView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 删除金融收入逻辑控制器
 */
class DeleteFinancialPaymentPresenter : BasePresenter<DeleteFinancialPaymentView>() {

    /**
     * Built on first use and then reused for every later call on this presenter.
     */
    private val mModel: UserModel by lazy {
        UserModel()
    }

    fun deleteFinancialPayment(ids:String){
        checkViewAttached()

        view?.showLoading()
        mModel.deleteFinancialPayments(ids).subscribe({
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
