/*
 * Fetches the bank list and reports it to a BankListView. It checks attachment, shows loading,
 * subscribes to the request and registers the subscription, in that order.
 */
package com.norretix.seato.mvp.presenter

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.model.CommonModel
import com.norretix.seato.mvp.model.entity.BankEntity
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.ListEntity
import com.norretix.seato.util.ErrorParser
import io.reactivex.functions.Consumer

class BankPresenter : BasePresenter<HomeContract.BankListView>() {

    //CommonModel类为数据来源 数据仓库类
    //该例子数据仓库类只有一个 通过mModel持有仓库类
    //当然 也可以根据业务需求继承对应的Model给Presenter复用
    private val mModel by lazy {
        CommonModel()
    }

    /**
     * 加载Bank列表数据
     */
    fun loadBanks() {

        //每次操作前需要进行view是否存在检查
        checkViewAttached()

        //运行前进行页面loading现实
        view?.showLoading()

        // Each call starts a new request. If it is called twice, the first request to finish hides
        // loading while the other is still pending.
        val disposable = mModel.getBankList()
                .subscribe(Consumer<HttpResultEntity<ListEntity<BankEntity>>> {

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
                        // Only a status exactly equal to "succ" counts as success, and the
                        // comparison is case-sensitive.
                        view?.onFailure(it)
                    }
                }, Consumer<Throwable> {


                    // Because of apply, hideLoading and showError run only while a view is
                    // attached, and both then act on that view.
                    view?.apply {
                        hideLoading()
                        showError(ErrorParser.parseMessage(it), ErrorParser.parseCode(it))
                    }

                })

        // The disposable stays in the shared CompositeDisposable until detachView disposes of it.
        addDisposable(disposable)
    }

}
