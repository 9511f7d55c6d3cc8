/*
 * Supplies a new OrderDetailPresenter on each invoke, and the companion object keeps one shared
 * factory instance.
 */
package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.presenter.shipping.OrderDetailPresenter

class OrderDetailPresenterFactory : Function0<OrderDetailPresenter> {

    companion object {
        val instance = OrderDetailPresenterFactory()
    }

    override fun invoke(): OrderDetailPresenter = OrderDetailPresenter()
}
