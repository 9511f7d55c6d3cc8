package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.containertruck.UploadImagesView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class UploadImagesPresenter : BasePresenter<UploadImagesView>() {

    private val mModel by lazy { ContainerTruckModel() }

    /**
     * Both images go in one request for the order. A status other than successStatus is reported
     * through onFailure, not showError.
     */
    fun uploadImages(orderId: String, goodsImage: String, containerImage: String) {
        checkViewAttached()
        mvpView?.showLoading()
        val disposable = mModel.uploadImages(orderId, goodsImage, containerImage).subscribe(
            Consumer<HttpResultEntity<String>> {
                mvpView?.hideLoading()
                if (it.status == successStatus) {
                    mvpView?.onSuccess(it)
                } else {
                    mvpView?.onFailure(it)
                }
            },
            Consumer<Throwable> {
                // mvpView may be null when the reply arrives; the safe calls then skip every view
                // update.
                mvpView?.hideLoading()
                mvpView?.showError(ErrorParser.parseErrorMsg(it), ErrorParser.parseErrorCode(it))
            })
        addDisposable(disposable)
    }

}
