/*
 * A Function0 producing CancelOrderPresenter objects; callers take the one shared factory from
 * instance rather than constructing their own.
 */
package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.presenter.shipping.CancelOrderPresenter

/**
 * Each invoke() returns a new CancelOrderPresenter, so the shared instance holds no state.
 */
class CancelOrderPresenterFactory : Function0<CancelOrderPresenter> {

    companion object {
        val instance = CancelOrderPresenterFactory()
    }

    override fun invoke(): CancelOrderPresenter = CancelOrderPresenter()
}
