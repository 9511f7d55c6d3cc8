/*
 * Declares loading show/hide and error display for a view; onError only forwards its message and
 * HTTP code to showError.
 */
package com.norretix.seato.mvp.base;

/**
 * @function 视图基础接口
 */

public interface BaseView {

    void showLoading();

    void showError(String ex, int httpCode);

    void hideLoading();

    default void onError(String ex, int httpCode) {
        showError(ex, httpCode);
    }
}
