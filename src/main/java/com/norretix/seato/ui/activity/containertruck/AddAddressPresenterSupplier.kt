/*
 * Supplies a new AddAddressPresenter on each call, as a no-argument function object.
 */
package com.norretix.seato.ui.activity.containertruck

import com.norretix.seato.mvp.presenter.user.AddAddressPresenter

internal object AddAddressPresenterSupplier : () -> AddAddressPresenter {
    override fun invoke(): AddAddressPresenter {
        return AddAddressPresenter()
    }
}
