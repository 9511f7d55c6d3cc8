/*
 * Loads one page of preferentials through ContainerTruckModel.getPreferentials and delivers it to
 * a PreferentialListView. loadPreferentialList shows loading, subscribes, and hides loading in
 * both callbacks. A reply goes to onSuccess when its status equals successStatus and to onFailure
 * otherwise, and a thrown error goes to showError. The presenter keeps no page state.
 */
package com.norretix.seato.mvp.presenter.containertruck

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.ContainerTruckContract.PreferentialListView
import com.norretix.seato.mvp.model.ContainerTruckModel
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class GetPreferentialsPresenter : BasePresenter<PreferentialListView>() {
    private val model by lazy { ContainerTruckModel() }

    fun loadPreferentialList(page: Int, pageSize: Int) {
        checkViewAttached()
        view?.showLoading()
        // page and pageSize are forwarded unchanged, so the caller tracks which page comes next.
        val disposable = model.getPreferentials(page, pageSize)
                .subscribe(Consumer {
                    // If view is null when the reply arrives, each view call is skipped silently.
                    view?.hideLoading()
                    if (it.status == successStatus) {
                        view?.onSuccess(it)
                    } else {
                        view?.onFailure(it)
                    }
                }, Consumer {
                    view?.hideLoading()
                    // The message and code are both taken from the same throwable by ErrorParser.
                    view?.showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                })
        // Storing the Disposable allows this in-flight request to be cancelled later; without it
        // there is no handle.
        addDisposable(disposable)
    }


}
