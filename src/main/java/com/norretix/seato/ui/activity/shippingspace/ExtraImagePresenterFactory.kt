/*
 * A Function0 producing ExtraImagePresenter objects; callers take the one shared factory from
 * instance rather than constructing their own.
 */
package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.presenter.shipping.ExtraImagePresenter

/**
 * Each invoke() returns a new ExtraImagePresenter, so the shared instance holds no state.
 */
class ExtraImagePresenterFactory : Function0<ExtraImagePresenter> {

    companion object {
        val instance = ExtraImagePresenterFactory()
    }

    override fun invoke(): ExtraImagePresenter = ExtraImagePresenter()
}
