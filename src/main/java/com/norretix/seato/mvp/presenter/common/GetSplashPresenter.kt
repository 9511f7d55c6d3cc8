/*
 * Loads a list of ads from CommonModel.getBannersByAd for an id and a page size, and hands the
 * outcome to a HomeContract.BannerView. loadBanners follows the shared presenter sequence: check
 * attachment, show loading, subscribe, and hide loading in either callback. Replies are then split
 * by status into onSuccess or onFailure, and thrown errors go to showError.
 */
package com.norretix.seato.mvp.presenter.common

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.model.CommonModel
import com.norretix.seato.util.ErrorParser

/**
 * Desc:Banner Presenter
 *
 */
class GetSplashPresenter :
    BasePresenter<HomeContract.BannerView>() {

    /**
     * 获取model
     */
    private val mModel: CommonModel by lazy {
        CommonModel()
    }

    /**
     * 获取广告列表
     */
    fun loadBanners(id: String, pageSize: Int) {
        checkViewAttached()
        view?.showLoading()
        // id and pageSize go to getBannersByAd unchanged; no check or default is applied here.
        val disposable = mModel.getBannersByAd(id, pageSize)
            .subscribe({
                view?.hideLoading()
                // Replies with any other status go to onFailure; the error handler sees only
                // thrown errors.
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, { throwable ->
                view?.hideLoading()
                // A thrown error is turned into a message and a code for the view.
                view?.showError(
                    ErrorParser.parseMessage(throwable),
                    ErrorParser.parseCode(throwable)
                )
            })
        // The subscription is handed to the base presenter along with its other disposables.
        addDisposable(disposable)
    }
}
