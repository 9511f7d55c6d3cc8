/*
 * Loads the port areas for an id through the model and hands the list response to the attached
 * view. Loading is shown before the request and hidden on every outcome; the response status picks
 * onSuccess or onFailure, and stream errors go to showError.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.PortAreaListView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.mvp.model.entity.containertruck.PortAreaEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class PortAreaPresenter : BasePresenter<PortAreaListView>() {
    /**
     * Built lazily, so the model is only created on the first getPortAreas call.
     */
    private val mModel by lazy { ContainerTruckModel() }

    fun getPortAreas(id: String) {
        checkViewAttached()
        view?.showLoading()

        val disposable = mModel.getPortAreas(id)
            .subscribe(Consumer<HttpResultEntity<ListEntity<PortAreaEntity>>> {
                view?.hideLoading()
                // A status of successStatus passes the whole entity, list included, to onSuccess;
                // any other status goes to onFailure.
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, Consumer {
                view?.hideLoading()
                // The message and code come from ErrorParser.
                view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
            })

        // The subscription goes to the base presenter through addDisposable rather than being
        // dropped.
        addDisposable(disposable)
    }
}
