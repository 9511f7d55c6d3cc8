/*
 * Fetches one page of circles for the given port ids from CommonModel and reports it to a
 * HomeContract.CircleListView. loadCircles shows loading and then subscribes. The reply handler
 * hides loading and calls onSuccess when the reply status equals successStatus, or onFailure
 * otherwise. A thrown error goes to showError with ErrorParser's message and code. Paging is left
 * to the caller: page and pageSize are forwarded unchanged, and the presenter keeps no page
 * counter of its own.
 */
package com.norretix.seato.mvp.presenter.common

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.model.CommonModel
import com.norretix.seato.mvp.model.entity.CircleEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

/**
 * The view type fixes which onSuccess, onFailure and showError methods the callbacks below can
 * reach.
 */
class GetCirclesPresenter : BasePresenter<HomeContract.CircleListView>() {

    //CommonModel类为数据来源 数据仓库类
    //该例子数据仓库类只有一个 通过mModel持有仓库类
    private val mModel by lazy {
        // Created on first use.
        CommonModel()
    }

    /**
     * 加载九宫格港口列表数据
     */
    fun loadCircles(portIds: String, page: Int, pageSize: Int) {

        //每次操作前需要进行view是否存在检查
        checkViewAttached()

        //运行前进行页面loading现实
        view?.showLoading()

        // Loading is hidden whichever way the reply goes, and any status other than exactly "succ"
        // goes to onFailure with the whole response.
        val disposable = mModel.getCircles(portIds, page, pageSize)
                .subscribe(Consumer<HttpResultEntity<ListEntity<CircleEntity>>> {
                    //当网络请求完成以后 隐藏loading圈
                    view?.hideLoading()
                    //请求回调数据中的status适用于判断请求的结果
                    //成功 请求成功并且数据能够使用
                    //失败 请求成功数据为空 或者 错误数据
                    if (it.status == successStatus) {
                        //由于当前使用MVP的模式 V层的实现为Activity或者Fragment等页面 所以可以直接调用
                        //请求成功并且通过判断以后 直接调用View的onSuccess()方法
                        view?.onSuccess(it)
                    } else {
                        // The full entity goes to the view, so the view decides how to present the
                        // non-success status.
                        view?.onFailure(it)
                    }
                }, Consumer<Throwable> {
                    // Runs only while a view is attached; otherwise the thrown error is dropped
                    // and loading is not hidden.
                    view?.apply {
                        //错误拦截 当网络请求超时或者其他异常导致请求失败调用
                        hideLoading()
                        // The message and the code come from the same throwable, parsed separately
                        // by ErrorParser.
                        showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                    }


                })
        // Registered so detachView releases this request.
        addDisposable(disposable)
    }

}
