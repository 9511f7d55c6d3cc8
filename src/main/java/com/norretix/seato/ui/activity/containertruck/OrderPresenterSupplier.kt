package com.norretix.seato.ui.activity.containertruck

import com.norretix.seato.mvp.presenter.containertruck.OrderPresenter

/**
 * Each call constructs a new OrderPresenter; nothing is cached.
 */
internal object OrderPresenterSupplier : () -> OrderPresenter {
    override fun invoke(): OrderPresenter {
        return OrderPresenter()
    }
}
