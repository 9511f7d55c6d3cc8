package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.DriverPhoneView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser

class OrderStatusPresenter
    : BasePresenter<DriverPhoneView>() {

    private val mModel: ContainerTruckModel by lazy {
        ContainerTruckModel()
    }
    // status is passed through as an Int without a range check; the reply decides the outcome.
    fun changeStatus(id: String, status: Int) {
        checkViewAttached()
        mView?.showLoading()
        val disposable = mModel.changeStatus(id,status)
                .subscribe(
                        { result ->
                            mView?.hideLoading()

                            // This is the reply's own status field, separate from the status
                            // argument that was sent.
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
        addDisposable(disposable)
    }
}
