/*
 * Supplies a new OrderCancelPresenter on each call, as a no-argument function object.
 */
package com.norretix.seato.ui.activity.containertruck

import com.norretix.seato.mvp.presenter.containertruck.OrderCancelPresenter

internal object OrderCancelPresenterSupplier : () -> OrderCancelPresenter {
    override fun invoke(): OrderCancelPresenter {
        return OrderCancelPresenter()
    }
}
