package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.SubmitView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser

class OrderDetailPresenter : BasePresenter<SubmitView>() {

    private val mModel: ContainerTruckModel by lazy {
        ContainerTruckModel()
    }

    /**
     * Fetches a single order by id; the result goes to onSuccess or onFailure as received, with no
     * local processing.
     */
    fun loadOrderDetail(orderId: String) {
        checkViewAttached()
        mView?.showLoading()

        val disposable = mModel.loadOrderDetail(orderId)
                .subscribe(
                        { result ->
                            mView?.hideLoading()
                            // A delivered reply is judged by its status field; transport errors
                            // come through the second callback.
                            if (result.status == getSuccessStatus()) {
                                //success
                                mView?.onSuccess(result)
                            } else //出现错误
                            {
                                mView?.onFailure(result)
                            }
                        },
                        { error ->
                            mView?.hideLoading()
                            mView?.showError(ErrorParser.getErrorMessage(error), ErrorParser.getErrorCode(error))
                        }

                )
        addDisposable(disposable)
    }

}
