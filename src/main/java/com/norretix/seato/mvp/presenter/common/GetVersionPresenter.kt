/*
 * Asks CommonModel for the latest version and reports it to a HomeContract.VersionView. getVersion
 * shows loading, subscribes, and hides loading in both callbacks. A reply goes to onSuccess when
 * its status equals successStatus and to onFailure otherwise. A thrown error's parsed message and
 * code go to showError. The presenter does no version comparison, so any decision about updating
 * rests with the view.
 */
package com.norretix.seato.mvp.presenter.common

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.model.CommonModel
import com.norretix.seato.util.ErrorParser

/**
 * Desc: 查询最新版本
 *
 */
class GetVersionPresenter : BasePresenter<HomeContract.VersionView>() {
    /**
     * 获取model
     */
    private val mModel: CommonModel by lazy {
        CommonModel()
    }

    /**
     * 查询最新版本
     */
    fun getVersion() {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.getVersion()
            .subscribe({
                // If the view is null by the time the reply arrives, these safe calls do nothing.
                view?.hideLoading()
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, { throwable ->
                view?.hideLoading()
                // The view gets a message and code derived from the throwable, not a reply object.
                view?.showError(
                    ErrorParser.parseMessage(throwable),
                    ErrorParser.parseCode(throwable)
                )
            })
        // The base presenter takes the subscription along with its others.
        addDisposable(disposable)
    }
}
