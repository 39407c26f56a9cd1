/*
 * A vertical LinearLayout that holds a thin horizontal progress bar above a WebView and passes
 * most WebView calls on to the inner mWebView. init builds both children and turns off JavaScript
 * and zoom. It uses the application context for the children when TalkBack seems active, and the
 * given context otherwise. The WebView swallows long presses by default. The bar starts hidden,
 * other code shows and advances it through getProgressBar, and getContentHeight adds the bar's
 * 5-pixel height while it is visible.
 */
package com.norberel.eat.widget.web.webui;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norberel.common.log.Logger;

import java.util.List;

public class CommonWebView extends LinearLayout {

    /**
     * Created in init with the horizontal style and added before the WebView, so it sits on top.
     * Its visibility is driven from outside, for example by ProgressChromeClient.
     */
    private ProgressBar progressBar;

    private boolean progressVisible = false;

    /**
     * Created in init and exposed both directly and through getWebView. Every delegating method
     * below uses it without a null check, except loadUrl and setOnLongClickListener.
     */
    public WebView mWebView;

    public CommonWebView(Context context) {
        // The layout itself always uses the application context, whichever constructor is used.
        super(context.getApplicationContext());
        init(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        init(context);
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
        init(context);
    }

    /**
     * Returns true in two cases: accessibility is on and at least one spoken-feedback service is
     * enabled, or, failing that, a running service has the TalkBack service class name. It returns
     * false when neither check matches or no services are running.
     */
    private boolean isTalkBackEnabled() {
        boolean result = false;

        AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

        if (am.isEnabled() && !am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN).isEmpty()) {
            result = true;
        } else {
            ActivityManager activityManager = (ActivityManager) getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningS = activityManager.getRunningServices(Integer.MAX_VALUE);
            if (runningS.size() > 0) {
                for (int i = 0; i < runningS.size(); i++) {
                    if (runningS.get(i).service.getClassName().toString().equals("com.google.android.marvin.talkback.TalkBackService")) {

                        return true;
                    }
                }
                return result;
            } else {
                return result;
            }
        }
        return result;
    }

    private void init(Context context) {

        setOrientation(VERTICAL);

        // The height of 5 is in pixels, and getContentHeight adds the same 5 while the bar is
        // visible.
        LinearLayout.LayoutParams progressBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, 5);

        // With TalkBack active, both children get the application context. Otherwise they get the
        // context passed to the constructor.
        if (isTalkBackEnabled()) {
            mWebView = new WebView(context.getApplicationContext());
            progressBar = new ProgressBar(context.getApplicationContext(), null, android.R.attr.progressBarStyleHorizontal);
        } else {
            mWebView = new WebView(context);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        }

        // The bar is added first, so in this vertical layout it appears above the WebView, which
        // fills the rest.
        addView(progressBar, progressBarParams);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript starts off here. Callers that need script must turn it back on through
        // getSettings or getWebSettings.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setSupportZoom(false);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        mWebView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //屏蔽WebView长按事件
                return true;
            }
        });

        LinearLayout.LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView(mWebView, webParams);

        // The bar stays hidden until something outside sets it visible.
        progressBar.setVisibility(GONE);
    }

    /**
     * Replaces View's handling without calling super, so the container itself never gets the
     * listener. The listener only goes to the inner WebView when TalkBack is off. Otherwise the
     * call is ignored and the WebView keeps consuming long presses from init.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        if (!isTalkBackEnabled() && mWebView != null) {
            mWebView.setOnLongClickListener(l);
        }
    }

    /**
     * Passing false hides the bar at once. Passing true only stores the flag and leaves the bar's
     * visibility as it is.
     */
    public void setShowProgressBar(boolean show) {
        progressVisible = show;
        if (!progressVisible) {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Adds the bar's 5-pixel height when it is visible. For example, content height 800 with the
     * bar showing gives 805, and 800 with it hidden or gone.
     */
    public int getContentHeight() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            return mWebView.getContentHeight() + 5;
        }
        return mWebView.getContentHeight();
    }

    /**
     * Logs every URL before loading it. JsBridgeImpl.callJavaScript also runs script through here
     * with a javascript: URL.
     */
    public final void loadUrl(String url) {
        Logger.info(this.getClass().getSimpleName(), " loadUrl " + url);
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Same result as getWebSettings below. Both read the inner WebView's settings.
     */
    public WebSettings getSettings() {
        return mWebView.getSettings();
    }

    public void setHorizontalScrollbarOverlay(boolean overlay) {
        mWebView.setHorizontalScrollbarOverlay(overlay);
    }

    public void setVerticalScrollbarOverlay(boolean overlay) {
        mWebView.setVerticalScrollbarOverlay(overlay);
    }

    public float getScale() {
        return mWebView.getScale();
    }

    public void setInitialScale(int scaleInPercent) {
        mWebView.setInitialScale(scaleInPercent);
    }

    public String getUrl() {
        return mWebView.getUrl();
    }

    public String getTitle() {
        return mWebView.getTitle();
    }

    public Bitmap getFavicon() {
        return mWebView.getFavicon();
    }

    public int getProgress() {
        return mWebView.getProgress();
    }


    public void setWebViewClient(WebViewClient client) {
        mWebView.setWebViewClient(client);
    }

    public void setDownloadListener(DownloadListener listener) {
        mWebView.setDownloadListener(listener);
    }

    public void setWebChromeClient(WebChromeClient client) {
        mWebView.setWebChromeClient(client);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public WebSettings getWebSettings() {
        return mWebView.getSettings();
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
