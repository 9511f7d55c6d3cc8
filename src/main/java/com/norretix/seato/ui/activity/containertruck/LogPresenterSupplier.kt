package com.norretix.seato.ui.activity.containertruck

import com.norretix.common.mvp.presenter.log.LogPresenter

/**
 * Each call constructs a new LogPresenter; nothing is cached.
 */
internal object LogPresenterSupplier : () -> LogPresenter {
    override fun invoke(): LogPresenter {
        return LogPresenter()
    }
}
