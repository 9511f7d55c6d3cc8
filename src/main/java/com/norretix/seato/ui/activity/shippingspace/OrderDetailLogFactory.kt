package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.presenter.shipping.ConfirmOrderPresenter

/**
 * Each invoke() returns a new ConfirmOrderPresenter, so the shared instance holds no state.
 */
class OrderDetailLogFactory : Function0<ConfirmOrderPresenter> {

    companion object {
        val instance = OrderDetailLogFactory()
    }

    override fun invoke(): ConfirmOrderPresenter = ConfirmOrderPresenter()
}
