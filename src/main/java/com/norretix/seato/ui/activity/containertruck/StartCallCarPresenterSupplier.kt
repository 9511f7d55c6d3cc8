/*
 * A stateless singleton usable wherever a () -> StartCallCarPresenter is expected; being internal,
 * only this module can refer to it.
 */
package com.norretix.seato.ui.activity.containertruck

import com.norretix.seato.mvp.presenter.containertruck.StartCallCarPresenter

/**
 * Each call constructs a new StartCallCarPresenter; nothing is cached.
 */
internal object StartCallCarPresenterSupplier : () -> StartCallCarPresenter {
    override fun invoke(): StartCallCarPresenter {
        return StartCallCarPresenter()
    }
}
