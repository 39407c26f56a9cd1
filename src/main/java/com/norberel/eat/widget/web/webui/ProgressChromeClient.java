/*
 * Drives the progress bar from load progress. On API levels below M, it also reports pages whose
 * title looks like an error to the WebPageListener.
 */
package com.norberel.eat.widget.web.webui;

import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norberel.common.log.Logger;
import com.norberel.common.network.Status;

public final class ProgressChromeClient extends WebChromeClient {

    private ProgressBar progressBar;

    private boolean showProgress;

    private WebPageListener listener;

    public ProgressChromeClient(ProgressBar progressBar, boolean showProgress,
                                WebPageListener listener) {
        this.progressBar = progressBar;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        Logger.info(getClass().getSimpleName(), " onProgressChanged: " + newProgress + "%");
        // At 100, the bar is hidden whatever showProgress is. Below 100, it is shown and updated
        // only when showProgress is true.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE && showProgress) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (showProgress) {
                progressBar.setProgress(newProgress);
            }
        }

        super.onProgressChanged(view, newProgress);

    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Below M, a title containing 404, 500 or Error is reported through onError with code
        // 999999998.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                if (listener != null) {
                    Status status = new Status();
                    status.code = 999999998;
                    listener.onError(status);
                }
            }
        }
    }

}
