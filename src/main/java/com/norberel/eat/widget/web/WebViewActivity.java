/*
 * Hosts a web page in a fragment under an optional header, reading its settings from the launching
 * Intent's extras. initLayout parses the extras into WebViewArgs and hides the header when
 * showTitle is false. It then hands the same extras, a JsBridgeImpl and a UiCallback to a new
 * WebViewFragment. UiCallback turns page start, finish and error events into a loading dialog and
 * a status overlay whose retry action reloads args.url. The back key, the header back button and
 * onBackPressed all go through back(), which steps back through the web history before closing the
 * activity.
 */
package com.norberel.eat.widget.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.network.Status;
import com.norberel.eat.R;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.widget.web.fragment.WebViewFragment;
import com.norberel.eat.widget.web.params.WebViewArgs;
import com.norberel.eat.widget.web.webui.JsBridge;
import com.norberel.eat.widget.web.webui.JsBridgeImpl;
import com.norberel.eat.widget.web.webui.WebPageListener;

public class WebViewActivity extends BaseActivity {

    WebViewFragment webViewFragment;
    WebViewArgs args;
    private JsBridge webUi;
    private EmptyView statusOverlay;

    // Views ===================================================================
    private View headerLayout;
    private TextView titleView;

    @Override
    protected final void initLayout() {

        setContentView(R.layout.activity_webview);

        args = new WebViewArgs();
        Bundle extras = getIntent().getExtras();
        // Without extras, args keeps its field defaults, so the title is null and showTitle is
        // false, which hides the header.
        if (extras != null) {
            args.readFromBundle(extras);
        }

        headerLayout = findViewById(R.id.header_layout);
        titleView = findViewById(R.id.header_title);
        titleView.setText(args.title);
        if (!args.showTitle) {
            headerLayout.setVisibility(View.GONE);
        }
        webUi = new JsBridgeImpl(this);
        webViewFragment = new WebViewFragment(webUi, new UiCallback());
        webViewFragment.setArguments(getIntent().getExtras());
        replaceFragment(webViewFragment, R.id.webview_fl);

        headerLayout.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    protected final void releaseResources() {
        // The overlay exists only after a first error, so its receivers are unregistered only in
        // that case.
        if (statusOverlay != null)
            statusOverlay.unregisterReceivers();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the key, so the default back handling cannot finish the activity
        // while web history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // BaseActivity binds header_back to onBackPressed after initLayout
    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request and result codes are forwarded to the bridge; the result Intent is not.
        if (webUi != null)
            webUi.onLoginResult(requestCode, resultCode);
    }

    final void back() {
        if (webViewFragment != null) {
            WebViewFragment webFragment = webViewFragment;
            // The activity finishes only when the fragment or its web view is gone, or when the
            // page has no history to go back to.
            if (webFragment.webView != null && webFragment.webView.mWebView.canGoBack()) {
                webFragment.webView.mWebView.goBack();
                return;
            }
        }
        finish();
    }

    final class UiCallback implements WebPageListener {
        @Override
        public final void onPageStarted() {
            showLoadingDialog();
        }

        @Override
        public final void onPageFinished() {
            if (statusOverlay != null && statusOverlay.isShowing()) {
                statusOverlay.hide();
            }
            hideLoadingDialog();
        }

        @Override
        public final void onError(Status status) {
            // The overlay is inflated from the ViewStub on the first error and reused for later
            // errors.
            if (statusOverlay == null) {
                ViewStub stub = findViewById(R.id.webview_empty_stub);
                statusOverlay = new EmptyView(WebViewActivity.this, stub.inflate());
            }

            if (statusOverlay != null)
                statusOverlay.showStatus(status, new EmptyView.ActionListener() {
                    @Override
                    public final void onAction() {
                        if (webViewFragment != null) {
                            // Retry reloads the URL read from the launching extras, not any URL
                            // loaded later through setUrl.
                            webViewFragment.setUrl(args.url);
                        }
                    }
                });
            hideLoadingDialog();
        }
    }

}
