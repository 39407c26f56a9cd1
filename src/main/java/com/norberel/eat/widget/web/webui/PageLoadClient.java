/*
 * A WebViewClient that turns a page load's callbacks into one WebPageListener outcome.
 * onPageStarted notifies the listener and resets the success and callbackSent flags. The error
 * callbacks clear success. onPageFinished then reports either onPageFinished or onError, with a
 * code chosen by network connectivity. A main-frame HTTP error reports onError at once.
 * callbackSent stops any second report for the same load. SSL errors cancel the load.
 */
package com.norberel.eat.widget.web.webui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norberel.common.log.Logger;
import com.norberel.common.network.Status;
import com.norberel.common.util.NetworkUtils;

public final class PageLoadClient extends WebViewClient {

    private Context mContext;

    private WebPageListener listener;

    private WebView webView;

    /**
     * A single Status is filled in and passed to every onError. Fields set by an earlier error
     * keep their values unless they are overwritten.
     */
    private Status errorStatus;

    private boolean success = true;

    /**
     * Becomes true once onPageFinished or onError has been sent, and is cleared again when the
     * next page starts.
     */
    private boolean callbackSent = false;

    public PageLoadClient(Context context, WebView webView, WebPageListener listener) {
        this.mContext = context;
        this.webView = webView;
        this.listener = listener;
        errorStatus = new Status();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (listener != null) {
            listener.onPageStarted();
        }

        // Reset for each new load, so a failure on the previous page does not carry over.
        success = true;
        callbackSent = false;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null && !callbackSent) {
            if (success) {
                listener.onPageFinished();
                callbackSent = true;
            } else {
                // The code is 999999998 when the network is connected and 999999999 when it is
                // not. netCode keeps whatever the error callbacks recorded.
                if (NetworkUtils.isNetworkConnected(mContext)) {
                    errorStatus.code = 999999998;

                } else {
                    errorStatus.code = 999999999;

                }
                listener.onError(errorStatus);
                callbackSent = true;
            }
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        printLog(" onReceivedError " + error + " isForMainFrame " + request.isForMainFrame());
        // This form only counts main-frame failures, so a failed sub-resource still lets the page
        // report success.
        if (request.isForMainFrame()) {
            success = false;
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        printLog(" onReceivedError " + errorCode + "," + description);
        // This older form always marks failure and records the error code as netCode.
        success = false;
        errorStatus.netCode = errorCode;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        printLog(" onReceivedHttpError " + request.isForMainFrame());
        // A main-frame HTTP error, such as a 404, is reported right away with that status code.
        // The callbackSent flag then stops onPageFinished from reporting again.
        if (request.isForMainFrame()) {
            success = false;
            errorStatus.netCode = errorResponse.getStatusCode();
            if (listener != null && !callbackSent) {
                listener.onError(errorStatus);
                callbackSent = true;
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Do not load pages whose certificate fails validation
        handler.cancel();
    }

    private void printLog(String message) {
        Logger.info(getClass().getSimpleName(), message);
    }
}
