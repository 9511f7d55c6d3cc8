/*
 * Sends the edited bill fields of one order to ShippingSpaceModel.updateOrder and reports the
 * reply to the attached submit view. The view shows loading until either callback runs. A reply
 * whose status equals successStatus goes to onSuccess and any other reply to onFailure, while a
 * thrown error is turned into a message and code by ErrorParser.
 */
package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingSubmitBillView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.util.ErrorParser
import io.reactivex.disposables.Disposable

class SubmitBillPresenter : BasePresenter<ShippingSubmitBillView>() {
    /**
     * The model is built by lazy on first use, so a presenter that never submits creates none.
     */
    private val mModel: ShippingSpaceModel by lazy {
        ShippingSpaceModel()
    }

    fun submitBill(
        id: String, shipper: String, consignee: String, notifyParty: String, preCarriage: String,
        receiptPlace: String, deliveryPlace: String, destination: String, container: String, sealNo: String,
        marksNo: String, packageNo: String, packageKind: String, groossWeight: String, measurement: String,
        containerTotalNumber: String, prepaidAt: String, issuePlace: String, ooriginalNo: String
    ) {
        checkViewAttached()
        view?.showLoading()
        // Arguments go by position in the same order as the parameters, so swapping two here
        // silently exchanges field values because every one is a String.
        val disposable: Disposable = mModel.updateOrder(id, shipper, consignee, notifyParty, preCarriage,
            receiptPlace, deliveryPlace, destination, container, sealNo, marksNo, packageNo, packageKind,
            groossWeight, measurement, containerTotalNumber, prepaidAt, issuePlace,
            ooriginalNo
        )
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
        addDisposable(disposable)
    }
}
