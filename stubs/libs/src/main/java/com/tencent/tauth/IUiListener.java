/*
 * Stand-in for the QQ open SDK: where QQ sign-in reports its outcome.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
