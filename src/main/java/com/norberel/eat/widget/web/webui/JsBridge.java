/*
 * The contract between page script and native code: callNative is exposed to JavaScript, and the
 * other methods are called from native code.
 */
package com.norberel.eat.widget.web.webui;

import android.webkit.JavascriptInterface;

public interface JsBridge {

    @JavascriptInterface
    void callNative(String methodName, String params);

    void setCommonWebView(CommonWebView commonWebView);

    void callJavaScript(String methodName);

    void onLoginResult(int requestCode, int resultCode);

}
