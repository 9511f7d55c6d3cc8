package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.DeleteOrderView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser

class OrderPayPresenter
    : BasePresenter<DeleteOrderView>() {

    private val mModel: ContainerTruckModel by lazy {
        ContainerTruckModel()
    }

    // Each call starts a new request; earlier ones are not cancelled.
    fun pay(orderId: String, price: String, redPackages: String, password: String) {
        checkViewAttached()
        mView?.showLoading()
        val disposable = mModel.pay(orderId, price, redPackages, password)
                .subscribe(
                        { result ->
                            mView?.hideLoading()

                            // Any status other than the success status goes to onFailure.
                            if (result.status == getSuccessStatus()) {
                                //success
                                mView?.onSuccess(result)
                            } else //出现错误
                                mView?.onFailure(result)
                        },
                        { error ->
                            mView?.hideLoading()
                            // Thrown errors skip the status check and go to showError instead.
                            mView?.showError(ErrorParser.getErrorMessage(error), ErrorParser.getErrorCode(error))
                        }

                )
        addDisposable(disposable)
    }
}
