/*
 * Loads the port list through CommonModel and reports to the attached PortListView. Loading is
 * shown before the request and hidden in both callbacks. The response goes to onSuccess or
 * onFailure by its status, and a stream error goes to showError.
 */
package com.norretix.seato.mvp.presenter

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.model.CommonModel
import com.norretix.seato.util.ErrorParser

/**
 * Desc: 查询港口 Presenter
 *
 */
class PortPresenter : BasePresenter<HomeContract.PortListView>() {

    /**
     * 获取model
     */
    private val mModel: CommonModel by lazy {
        CommonModel()
    }

    /**
     * 查询港口列表
     */
    fun loadPorts() {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.getPortList()
            .subscribe({
                view?.hideLoading()
                // Any status other than successStatus sends the whole response to onFailure.
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, { throwable ->
                view?.hideLoading()
                view?.showError(
                    ErrorParser.parseMessage(throwable),
                    ErrorParser.parseCode(throwable)
                )
            })
        // The subscription is handed to the base presenter rather than kept here.
        addDisposable(disposable)
    }
}
