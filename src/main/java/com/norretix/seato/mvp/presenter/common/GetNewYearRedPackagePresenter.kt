/*
 * Requests the new-year red package from CommonModel and reports the outcome to a
 * HomeContract.NewYearRedPackageView. getNewYearRedPackage takes no input. It shows loading and
 * hides it again in both subscribe callbacks. A reply goes to onSuccess or onFailure according to
 * its status, and a thrown error goes to showError. The subscription is passed to addDisposable.
 */
package com.norretix.seato.mvp.presenter.common

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.model.CommonModel
import com.norretix.seato.util.ErrorParser

/**
 * Desc: 新年领红包 Presenter
 *
 */
class GetNewYearRedPackagePresenter : BasePresenter<HomeContract.NewYearRedPackageView>() {

    /**
     * 获取model
     */
    private val mModel: CommonModel by lazy {
        CommonModel()
    }

    /**
     * 获取新年红包
     */
    fun getNewYearRedPackage() {
        // Runs before showLoading, so the attachment check happens before the view is touched.
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.getNewYearRedPackage()
            .subscribe({
                // Hidden before branching so the loading indicator clears on both outcomes.
                view?.hideLoading()
                // A reply that arrives with a non-success status is reported through onFailure,
                // not showError.
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, { throwable ->
                view?.hideLoading()
                // Plain lambdas are used here instead of typed Consumer objects, so the reply type
                // is inferred from getNewYearRedPackage's return type.
                view?.showError(
                    ErrorParser.parseMessage(throwable),
                    ErrorParser.parseCode(throwable)
                )
            })
        // Keeps the subscription with the presenter alongside its others.
        addDisposable(disposable)
    }
}
