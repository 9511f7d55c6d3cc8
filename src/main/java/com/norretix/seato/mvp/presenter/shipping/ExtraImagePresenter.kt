package com.norretix.seato.mvp.presenter.shipping

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ShippingCodeView
import com.norretix.seato.mvp.model.ShippingSpaceModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class ExtraImagePresenter : BasePresenter<ShippingCodeView>() {

    private val mModel by lazy { ShippingSpaceModel() }

    /**
     * A reply whose status is not successStatus still reaches the first consumer and is passed to
     * onFailure. Only thrown errors go to showError.
     */
    fun uploadExtraImage(orderId: String, extraImage: String) {
        checkViewAttached()
        mvpView?.showLoading()
        val disposable = mModel.addExtraImage(orderId, extraImage).subscribe(
            Consumer<HttpResultEntity<String>> {
                mvpView?.hideLoading()
                if (it.status == successStatus) {
                    mvpView?.onSuccess(it)
                } else {
                    mvpView?.onFailure(it)
                }
            },
            Consumer<Throwable> {
                mvpView?.hideLoading()
                mvpView?.showError(ErrorParser.parseErrorMsg(it), ErrorParser.parseErrorCode(it))
            })
        // The subscription is handed to addDisposable rather than dropped, so the presenter keeps
        // a handle on it.
        addDisposable(disposable)
    }
}
