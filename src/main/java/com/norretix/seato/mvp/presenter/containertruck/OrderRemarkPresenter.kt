package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerNoView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser

class OrderRemarkPresenter : BasePresenter<ContainerNoView>() {

    private val mModel: ContainerTruckModel by lazy {
        ContainerTruckModel()
    }
    /**
     * id, categoryId and remark pass to the model unchanged; no blank check happens here.
     */
    fun addRemark(id: String, categoryId: String, remark: String) {
        checkViewAttached()
        // With mView null the safe calls do nothing, so no loading indicator appears and no result
        // is shown.
        mView?.showLoading()
        val disposable = mModel.addRemark(id, categoryId, remark)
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
        addDisposable(disposable)
    }
}
