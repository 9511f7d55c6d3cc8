/*
 * A Function0 producing SubmitContainersPresenter objects, with one shared factory in instance so
 * callers need not construct their own copy.
 */
package com.norretix.seato.ui.activity.shippingspace

import com.norretix.seato.mvp.presenter.shipping.SubmitContainersPresenter

/**
 * Each invoke() returns a new SubmitContainersPresenter, so the shared instance holds no state.
 */
class SubmitContainersPresenterFactory : Function0<SubmitContainersPresenter> {

    companion object {
        val instance = SubmitContainersPresenterFactory()
    }

    override fun invoke(): SubmitContainersPresenter = SubmitContainersPresenter()
}
