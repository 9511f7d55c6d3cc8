package com.norretix.seato.mvp.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 *  所有 Presenter 的基类
 */
open class BasePresenter<T : BaseView> {

    protected var view: T? = null

    // 请求成功的 status
    val successStatus = "succ"

    private val disposables: CompositeDisposable = CompositeDisposable()

    open fun attachView(view: T) {
        this.view = view
    }

    /**
     * 保存订阅，解绑 View 时统一处理
     */
    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    private val isViewAttached: Boolean
        get() = view != null

    /**
     * The view is cleared before the requests are released. Subclasses reach it only through
     * view?., so a callback arriving late does nothing.
     */
    open fun detachView() {
        view = null
        // 订阅尚未释放时统一释放
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    /**
     * Throws when no view is attached, including after detachView.
     */
    fun checkViewAttached() {
        if (!isViewAttached) throw ViewNotAttachedException()
    }

    /**
     * 自定义View没有绑定异常
     */
    private class ViewNotAttachedException : RuntimeException("Please call IPresenter.attachView(IBaseView) before" + " requesting data to the IPresenter")
}
