/*
 * A Function0 producing RefundOrderPresenter objects; callers take the one shared factory from
 * instance rather than constructing their own.
 */
package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.presenter.shipping.RefundOrderPresenter

/**
 * Each invoke() returns a new RefundOrderPresenter, so the shared instance holds no state.
 */
class RefundOrderPresenterFactory : Function0<RefundOrderPresenter> {

    companion object {
        val instance = RefundOrderPresenterFactory()
    }

    override fun invoke(): RefundOrderPresenter = RefundOrderPresenter()
}
