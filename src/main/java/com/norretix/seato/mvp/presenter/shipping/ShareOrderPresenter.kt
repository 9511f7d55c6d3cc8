package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingShareView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.util.ErrorParser
import io.reactivex.disposables.Disposable

class ShareOrderPresenter : BasePresenter<ShippingShareView>() {
    /**
     * Created on first use, so a presenter that never shares builds no model.
     */
    private val mModel: ShippingSpaceModel by lazy {
        ShippingSpaceModel()
    }

    fun shareOrder(orderId: String) {
        checkViewAttached()
        mView?.showLoading()
        val subscribe: Disposable = mModel.getShareInfo(orderId)
            .subscribe({
                mView?.hideLoading()
                if (it.status == successStatus) { //成功的状态
                    mView?.onSuccess(it)
                } else {
                    mView?.onFailure(it)
                }
            }, {
                // Errors still clear the loading state before the parsed message and code are
                // shown.
                mView?.hideLoading()
                mView?.showError(ErrorParser.errorMessage(it), ErrorParser.errorCode(it))
            })
        addDisposable(subscribe)
    }
}
