/*
 * Sends an order's invoice details through UserModel and reports the result to the attached
 * OpenInvoiceView, with loading shown for the duration of the request.
 */
package com.norretix.seato.mvp.presenter.user

import com.norretix.seato.mvp.base.BasePresenter
import com.norretix.seato.mvp.contract.UserContract.OpenInvoiceView
import com.norretix.seato.mvp.model.UserModel
import com.norretix.seato.util.ErrorParser

/**
 * 提交发票信息 Presenter
 */
class OpenInvoicePresenter : BasePresenter<OpenInvoiceView>() {

    /**
     * Created on first use, so a presenter that never submits builds no UserModel.
     */
    private val mModel by lazy { UserModel() }

    fun submitInvoice(
        orderId: String,
        invoiceType: Int,
        titleType: Int,
        contentType: Int,
        company: String,
        content: String,
        taxNumber: String,
        bank: String,
        bankCard: String,
        companyAddress: String,
        companyMobile: String,
        name: String,
        mobile: String,
        address: String,
        email: String,
        remark: String
    ) {
        // Runs before any view call or request is made.
        checkViewAttached()
        view?.showLoading()

        // All sixteen arguments pass to the model unchanged and in the same order; the
        // subscription goes to addDisposable.
        addDisposable(mModel.submitInvoice(
            orderId, invoiceType, titleType, contentType, company, content, taxNumber,
            bank, bankCard, companyAddress, companyMobile, name, mobile, address, email, remark
        )
            .subscribe({ entity ->
                view?.hideLoading()
                // Only successStatus counts as submitted. Any other status reaches onFailure with
                // the entity, and stream errors reach showError.
                if (entity.status == successStatus) {
                    view?.onSuccess(entity)
                } else {
                    view?.onFailure(entity)
                }
            }, { throwable ->
                view?.hideLoading()
                // hideLoading also runs on failure, so loading ends whichever callback fires;
                // message and code both come from the same throwable.
                view?.showError(ErrorParser.parseMessage(throwable), ErrorParser.parseCode(throwable))
            })
        )
    }
}
