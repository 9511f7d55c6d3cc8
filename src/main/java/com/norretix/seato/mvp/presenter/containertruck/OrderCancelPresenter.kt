package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.PayOrderView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser

class OrderCancelPresenter
    : BasePresenter<PayOrderView>() {

    // The model is built on first use, not with the presenter.
    private val mModel: ContainerTruckModel by lazy {
        ContainerTruckModel()
    }
    fun cancelOrder(orderId: String) {
        checkViewAttached()
        // The loading indicator is hidden in both callbacks, so it closes on success, failure and
        // error alike.
        mView?.showLoading()
        val disposable = mModel.cancelOrder(orderId)
                .subscribe(
                        { result ->
                            mView?.hideLoading()

                            if (result.status == getSuccessStatus()) {
                                //success
                                mView?.onSuccess(result)
                            } else //出现错误
                                mView?.onFailure(result)
                        },
                        { error ->
                            mView?.hideLoading()
                            mView?.showError(ErrorParser.getErrorMessage(error), ErrorParser.getErrorCode(error))
                        }

                )
        // Kept by the base presenter so the subscription is not left untracked.
        addDisposable(disposable)
    }

}
