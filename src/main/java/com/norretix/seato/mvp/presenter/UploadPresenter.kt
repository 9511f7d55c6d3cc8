/*
 * Uploads one file, with its name and type, through CommonModel and reports to the attached
 * UploadView. Loading is shown before the upload and hidden in both callbacks, and the response is
 * routed by status to onSuccess or onFailure.
 */
package com.norretix.seato.mvp.presenter

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.HomeContract
import com.norretix.seato.mvp.model.CommonModel
import com.norretix.seato.util.ErrorParser
import java.io.File

/**
 * Desc: 文件上传
 *
 */
class UploadPresenter : BasePresenter<HomeContract.UploadView>() {
    /**
     * 获取model
     */
    private val mModel: CommonModel by lazy {
        CommonModel()
    }

    /**
     * 上传文件
     */
    fun uploadFile(name: String, type: String, file: File) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.uploadFile(name, type, file)
            .subscribe({
                view?.hideLoading()
                if (it.status == successStatus) {
                    view?.onSuccess(it)
                } else {
                    view?.onFailure(it)
                }
            }, { throwable ->
                view?.hideLoading()
                // A failed stream skips the status check, and ErrorParser derives both the message
                // and the code from the same throwable.
                view?.showError(
                    ErrorParser.parseMessage(throwable),
                    ErrorParser.parseCode(throwable)
                )
            })
        // The subscription is registered with the base presenter instead of being stored in this
        // class.
        addDisposable(disposable)
    }
}
