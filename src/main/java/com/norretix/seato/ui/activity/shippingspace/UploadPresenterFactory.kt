/*
 * A Function0 producing UploadPresenter objects; callers take the one shared factory from instance
 * instead of building their own.
 */
package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.presenter.UploadPresenter

/**
 * Each invoke() returns a new UploadPresenter, so the shared instance holds no state.
 */
class UploadPresenterFactory : Function0<UploadPresenter> {

    companion object {
        val instance = UploadPresenterFactory()
    }

    override fun invoke(): UploadPresenter = UploadPresenter()
}
