/*
 * Loads the driver detail for an id through ContainerTruckModel.getDriverDetail and delivers it to
 * a DriverDetailView. getDriverDetail shows loading, subscribes, and hides loading on either
 * outcome. An HttpResultEntity<DriverDetailEntity> goes to onSuccess when its status equals
 * successStatus, or to onFailure otherwise, and thrown errors go to showError.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.DriverDetailView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.containertruck.DriverDetailEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class GetCallCarDriverDetailPresenter : BasePresenter<DriverDetailView>() {
    private val mModel by lazy { ContainerTruckModel() }

    fun getDriverDetail(id: String) {
        checkViewAttached()
        view?.showLoading()
        // id is forwarded unchanged; the presenter does not cache any earlier detail.
        val disposable = mModel.getDriverDetail(id)
            .subscribe(Consumer<HttpResultEntity<DriverDetailEntity>> {
                // Cleared before branching, so the loading state ends on success and failure
                // alike.
                view?.hideLoading()
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, Consumer {
                // Throwables from the request itself arrive here, not replies with a bad status;
                // ErrorParser turns them into a message and a code.
                view?.hideLoading()
                view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
            })

        // The subscription is handed to the base presenter.
        addDisposable(disposable)
    }
}
