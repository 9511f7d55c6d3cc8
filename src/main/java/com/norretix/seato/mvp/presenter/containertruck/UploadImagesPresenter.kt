/*
 * Uploads goods and container images for an order through ContainerTruckModel and reports the
 * result to UploadImagesView. Loading is shown before the single model call and hidden in both
 * consumers before the outcome is passed on.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.UploadImagesView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class UploadImagesPresenter : BasePresenter<UploadImagesView>() {

    private val mModel by lazy { ContainerTruckModel() }

    fun uploadImages(orderId: String, goodsImage: String, containerImage: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.uploadOrderImages(orderId, goodsImage, containerImage).subscribe(
            Consumer<HttpResultEntity<String>> {
                // Hidden before branching, so the indicator clears for both the success and
                // non-success status paths.
                view?.hideLoading()
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            },
            Consumer<Throwable> {
                // view may be null when the reply arrives; the safe calls then skip every view
                // update.
                view?.hideLoading()
                view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
            })
        // Each call adds its own subscription, so repeated uploads each keep a separate
        // disposable.
        addDisposable(disposable)
    }

}
