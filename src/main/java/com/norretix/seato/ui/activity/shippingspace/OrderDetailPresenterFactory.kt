package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.presenter.shipping.ExtraImagePresenter

/**
 * Each invoke() returns a new ExtraImagePresenter, so the shared instance holds no state.
 */
class OrderDetailPresenterFactory : Function0<ExtraImagePresenter> {

    companion object {
        val instance = OrderDetailPresenterFactory()
    }

    override fun invoke(): ExtraImagePresenter = ExtraImagePresenter()
}
