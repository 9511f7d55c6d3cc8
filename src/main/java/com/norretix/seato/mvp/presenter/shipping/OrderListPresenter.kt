/*
 * Requests one page of shipping orders from ShippingSpaceModel, filtered by status and receipt
 * status, and routes the result to the attached list view, which sees showLoading first and
 * hideLoading on every outcome.
 */
package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingOrderListView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.util.ErrorParser
import io.reactivex.disposables.Disposable

class OrderListPresenter : BasePresenter<ShippingOrderListView>() {
    private val mModel: ShippingSpaceModel by lazy {
        ShippingSpaceModel()
    }

    fun loadOrderList(status: String, receiptStatus: String, pageNum: Int, pageSize: Int) {
        checkViewAttached()
        view?.showLoading()
        val disposable: Disposable = mModel.getOrders(status, receiptStatus, pageNum, pageSize)
            .subscribe({
                view?.hideLoading()
                // Any other response status goes to onFailure, even if the response was received
                // and parsed; only thrown errors reach showError below.
                if (it.status == successStatus) { //成功的状态
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, {
                view?.hideLoading()
                view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
            })
        addDisposable(disposable)
    }
}
