/*
 * Satisfies LogPresenter's view type, so a log request can be sent from a screen that shows no
 * loading indicator, result or error for it.
 */
package com.norretix.seato.ui.activity.containertruck

import com.norretix.seato.mvp.contract.LocationContract
import com.norretix.seato.mvp.model.entity.HttpResultEntity

/**
 * Every callback is a no-op, for callers that need a LogView but ignore its results.
 */
class EmptyLogView : LocationContract.LogView {
    override fun showLoading() {

    }

    override fun onSuccess(result: HttpResultEntity<String>) {

    }

    override fun showError(msg: String, code: Int) {
    }

    override fun hideLoading() {
    }

    override fun onFailure(result: HttpResultEntity<String>) {
    }
}
