package com.tencent.tauth;

/**
 * Stand-in for the Tencent open SDK (QQ), which no registry serves: the caller's listener for the
 * answer of a share.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
