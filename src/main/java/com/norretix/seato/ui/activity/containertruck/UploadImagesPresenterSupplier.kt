/*
 * Supplies a new UploadImagesPresenter on each call, as a no-argument function object.
 */
package com.norretix.seato.ui.activity.containertruck

import com.norretix.seato.mvp.presenter.containertruck.UploadImagesPresenter

internal object UploadImagesPresenterSupplier : () -> UploadImagesPresenter {
    override fun invoke(): UploadImagesPresenter {
        return UploadImagesPresenter()
    }
}
