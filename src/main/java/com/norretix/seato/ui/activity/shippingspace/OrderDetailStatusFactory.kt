package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.presenter.UploadPresenter

/**
 * Each invoke() returns a new UploadPresenter, so the shared instance holds no state.
 */
class OrderDetailStatusFactory : Function0<UploadPresenter> {

    companion object {
        val instance = OrderDetailStatusFactory()
    }

    override fun invoke(): UploadPresenter = UploadPresenter()
}
