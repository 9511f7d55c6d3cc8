/*
 * Sends an edit of a container truck order through ContainerTruckModel and reports the outcome to
 * the attached UpdateOrderView. updateOrder shows a loading state, subscribes to the model call,
 * and routes each reply to onSuccess, onFailure or showError after hiding the loading state.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.UpdateOrderView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.containertruck.UpdateOrderEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class UpdateOrderPresenter : BasePresenter<UpdateOrderView>() {

    /**
     * Created on the first updateOrder call and reused by later calls on the same presenter.
     */
    private val mModel by lazy { ContainerTruckModel() }

    fun updateOrder(orderId: String, address: String, shippingNo: String, trueName: String, mobile: String,
                    portEndTime: String, shipName: String, voyageNumber: String, trucks: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.updateOrder(orderId, address, shippingNo, trueName, mobile, portEndTime, shipName,
            voyageNumber, trucks).subscribe(
            Consumer<HttpResultEntity<UpdateOrderEntity>> {
                view?.hideLoading()
                // A reply with a status other than successStatus still arrives in this consumer
                // rather than the error one, and is passed whole to onFailure.
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            },
            Consumer<Throwable> {
                view?.hideLoading()
                view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
            })
        addDisposable(disposable)
    }

}
