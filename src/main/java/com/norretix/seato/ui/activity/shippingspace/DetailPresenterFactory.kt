/*
 * A Function0 producing DetailPresenter objects; callers take the one shared factory from instance
 * rather than constructing their own.
 */
package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.presenter.shipping.DetailPresenter

/**
 * Each invoke() returns a new DetailPresenter, so the shared instance holds no state.
 */
class DetailPresenterFactory : Function0<DetailPresenter> {

    companion object {
        val instance = DetailPresenterFactory()
    }

    override fun invoke(): DetailPresenter = DetailPresenter()
}
