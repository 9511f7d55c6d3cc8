/*
 * A Function0 producing ShareOrderPresenter objects; callers take the one shared factory from
 * instance rather than constructing their own.
 */
package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.presenter.shipping.ShareOrderPresenter

/**
 * Each invoke() returns a new ShareOrderPresenter, so the shared instance holds no state.
 */
class ShareOrderPresenterFactory : Function0<ShareOrderPresenter> {

    companion object {
        val instance = ShareOrderPresenterFactory()
    }

    override fun invoke(): ShareOrderPresenter = ShareOrderPresenter()
}
