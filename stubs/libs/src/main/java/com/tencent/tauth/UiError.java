/*
 * Stand-in for the QQ open SDK: why a QQ sign-in failed (the stand-in's sign-in does not fail).
 */
package com.tencent.tauth;

/**
 * Empty here; the SDK's UiError carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
