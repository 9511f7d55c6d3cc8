/*
 * Attaches one extra image to a shipping order through ShippingSpaceModel.addExtraImage and
 * reports the reply to ShippingExtraImageView. The image is passed as the String the caller gives;
 * the presenter does no encoding or checks of its own.
 */
package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingSpaceContract.ShippingExtraImageView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class ExtraImagePresenter : BasePresenter<ShippingExtraImageView>() {

    private val mModel by lazy { ShippingSpaceModel() }

    fun uploadExtraImage(orderId: String, extraImage: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.addExtraImage(orderId, extraImage).subscribe(
            Consumer<HttpResultEntity<String>> {
                view?.hideLoading()
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            },
            Consumer<Throwable> {
                // Any error the model's stream emits lands here, and ErrorParser derives both the
                // message and the code from that same throwable.
                view?.hideLoading()
                view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
            })
        addDisposable(disposable)
    }
}
