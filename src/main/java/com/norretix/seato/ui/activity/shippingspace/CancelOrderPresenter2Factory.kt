package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.presenter.shipping.CancelOrderPresenter2

/**
 * Each invoke() returns a new CancelOrderPresenter2, so the shared instance holds no state.
 */
class CancelOrderPresenter2Factory : Function0<CancelOrderPresenter2> {

    companion object {
        val instance = CancelOrderPresenter2Factory()
    }

    override fun invoke(): CancelOrderPresenter2 = CancelOrderPresenter2()
}
