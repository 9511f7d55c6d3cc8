/*
 * Sends an order id through the model's startCall request and reports the outcome to the attached
 * view. Loading is shown before the call and hidden on every outcome, then the view gets
 * onSuccess, onFailure or showError.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.CommentView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class CancelOrderPresenter : BasePresenter<CommentView>() {

    private val mModel by lazy { ContainerTruckModel() }

    fun confirmOrder(orderId: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.startCall(orderId)
            .subscribe(Consumer<HttpResultEntity<String>> {
                view?.hideLoading()
                // A response whose status differs from successStatus still arrived, so it goes to
                // onFailure with the full entity rather than to showError.
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, Consumer {
                view?.hideLoading()
                // Only errors raised by the stream itself reach here, turned into a message and
                // code by ErrorParser.
                view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
            })

        addDisposable(disposable)
    }
}
