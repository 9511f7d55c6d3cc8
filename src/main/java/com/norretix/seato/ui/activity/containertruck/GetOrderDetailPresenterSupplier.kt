/*
 * A stateless singleton usable wherever a () -> GetOrderDetailPresenter is expected; being
 * internal, only this module can refer to it.
 */
package com.norretix.seato.ui.activity.containertruck

import com.norretix.seato.mvp.presenter.containertruck.GetOrderDetailPresenter

/**
 * Each call constructs a new GetOrderDetailPresenter; nothing is cached.
 */
internal object GetOrderDetailPresenterSupplier : () -> GetOrderDetailPresenter {
    override fun invoke(): GetOrderDetailPresenter {
        return GetOrderDetailPresenter()
    }
}
