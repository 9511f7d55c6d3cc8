/*
 * Supplies a new LogPresenter on each call, as a function object.
 */
package com.norretix.seato.ui.activity.containertruck

import com.norretix.seatodriver.mvp.presenter.location.LogPresenter

internal object LogPresenterSupplier : () -> LogPresenter {
    override fun invoke(): LogPresenter {
        return LogPresenter()
    }
}
