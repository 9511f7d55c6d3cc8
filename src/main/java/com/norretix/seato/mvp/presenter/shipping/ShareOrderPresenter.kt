/*
 * Fetches share information for a single order and passes it to the attached share view, with the
 * same loading, status check and error path as the order list request.
 */
package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingShareView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.util.ErrorParser
import io.reactivex.disposables.Disposable

class ShareOrderPresenter : BasePresenter<ShippingShareView>() {
    private val mModel: ShippingSpaceModel by lazy {
        ShippingSpaceModel()
    }

    fun shareOrder(orderId: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable: Disposable = mModel.getShareInfo(orderId)
            .subscribe({
                view?.hideLoading()
                if (it.status == successStatus) { //成功的状态
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, {
                view?.hideLoading()
                view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
            })
        // The subscription is handed to the base presenter instead of living only in this local,
        // which goes out of scope when the method returns.
        addDisposable(disposable)
    }
}
