/*
 * A Function0 producing SubmitBillPresenter objects; callers take the one shared factory from
 * instance rather than constructing their own.
 */
package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.presenter.shipping.SubmitBillPresenter

/**
 * Each invoke() returns a new SubmitBillPresenter, so the shared instance holds no state.
 */
class SubmitBillPresenterFactory : Function0<SubmitBillPresenter> {

    companion object {
        val instance = SubmitBillPresenterFactory()
    }

    override fun invoke(): SubmitBillPresenter = SubmitBillPresenter()
}
