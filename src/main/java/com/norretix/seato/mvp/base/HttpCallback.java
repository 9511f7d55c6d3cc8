/*
 * Receives a request result wrapped in HttpResultEntity; showSuccess and showFailure only forward
 * to onSuccess and onFailure, which implementers override, and onSuccess may throw any Throwable
 * to its caller.
 */
package com.norretix.seato.mvp.base;

import com.norretix.seato.mvp.model.entity.HttpResultEntity;

/**
 * @function 网络请求回调
 */

public interface HttpCallback<T> {

    void onSuccess(HttpResultEntity<T> data) throws Throwable;

    void onFailure(HttpResultEntity<T> data);

    default void showSuccess(HttpResultEntity<T> data) throws Throwable {
        onSuccess(data);
    }

    default void showFailure(HttpResultEntity<T> data) {
        onFailure(data);
    }
}
