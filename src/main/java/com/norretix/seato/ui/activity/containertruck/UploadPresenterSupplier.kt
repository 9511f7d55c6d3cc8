/*
 * Supplies a new UploadPresenter on each call, as a function object.
 */
package com.norretix.seato.ui.activity.containertruck

import com.norretix.seato.mvp.presenter.UploadPresenter

internal object UploadPresenterSupplier : () -> UploadPresenter {
    override fun invoke(): UploadPresenter {
        return UploadPresenter()
    }
}
