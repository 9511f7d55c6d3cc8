package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.presenter.shipping.ConfirmOrderPresenter

/**
 * Each invoke() returns a new ConfirmOrderPresenter, so the shared instance holds no state.
 */
class ConfirmOrderPresenterFactory : Function0<ConfirmOrderPresenter> {

    companion object {
        val instance = ConfirmOrderPresenterFactory()
    }

    override fun invoke(): ConfirmOrderPresenter = ConfirmOrderPresenter()
}
