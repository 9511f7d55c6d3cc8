/*
 * Supplies a new UpdateOrderPresenter on each call, as a no-argument function object.
 */
package com.norretix.seato.ui.activity.containertruck

import com.norretix.seato.mvp.presenter.containertruck.UpdateOrderPresenter

internal object UpdateOrderPresenterSupplier : () -> UpdateOrderPresenter {
    override fun invoke(): UpdateOrderPresenter {
        return UpdateOrderPresenter()
    }
}
