package com.norretix.seato.ui.activity.containertruck

import com.norretix.seato.mvp.presenter.containertruck.OrderDetailPresenter2

/**
 * Each call constructs a new OrderDetailPresenter2; nothing is cached.
 */
internal object OrderDetailPresenter2Supplier : () -> OrderDetailPresenter2 {
    override fun invoke(): OrderDetailPresenter2 {
        return OrderDetailPresenter2()
    }
}
