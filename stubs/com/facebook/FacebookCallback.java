// Stand-in for the Facebook sign-in SDK: callback for login answers, not the real SDK.
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
