/*
 * A Function0 producing ResignOrderPresenter objects; callers take the one shared factory from
 * instance rather than constructing their own.
 */
package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.presenter.shipping.ResignOrderPresenter

/**
 * Each invoke() returns a new ResignOrderPresenter, so the shared instance holds no state.
 */
class ResignOrderPresenterFactory : Function0<ResignOrderPresenter> {

    companion object {
        val instance = ResignOrderPresenterFactory()
    }

    override fun invoke(): ResignOrderPresenter = ResignOrderPresenter()
}
