/*
 * Loads one page of container-truck orders, filtered by status and receiptStatus, through
 * ContainerTruckModel.getOrders and delivers it to an OrderListView. getOrderList shows loading,
 * subscribes, and hides loading in both callbacks. A reply is routed by status to onSuccess or
 * onFailure, and a thrown error goes to showError. The presenter keeps no list or page state, so
 * each call fetches exactly the page it is asked for.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.OrderListView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.containertruck.OrderEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class GetOrdersPresenter : BasePresenter<OrderListView>() {
    private val mModel by lazy { ContainerTruckModel() }

    /**
     * page and pageSize go to the model unchanged; no range check happens here.
     */
    fun getOrderList(status: String, receiptStatus: String, page: Int, pageSize: Int) {
        checkViewAttached()
        view?.showLoading()
        // The status argument is a filter sent to the model. The success check below reads the
        // reply's own status field instead.
        val disposable = mModel.getOrders(status, receiptStatus, page, pageSize)
            .subscribe(Consumer<HttpResultEntity<ListEntity<OrderEntity>>> {
                view?.hideLoading()
                if (it.status == successStatus) {
                    // The whole HttpResultEntity is passed on, so the view reads the ListEntity
                    // page from it.
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, Consumer {
                view?.hideLoading()
                // Thrown errors go to showError with the message and code that ErrorParser
                // extracts.
                view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
            })

        // Registered with the base presenter, so the subscription is not left without an owner.
        addDisposable(disposable)
    }
}
