/*
 * Builds and owns the CommonWebView that shows the page, configured from the fragment arguments.
 * createContentView parses the arguments into WebViewArgs, applies WebSettings and installs
 * ProgressChromeClient and PageLoadClient with the host's WebPageListener. It also exposes the
 * JsBridge to page scripts as homeApp. onViewCreated then loads args.url, so loading starts only
 * after the view and args exist. releaseViews detaches the clients, destroys the inner WebView and
 * resets args to their defaults.
 */
package com.norberel.eat.widget.web.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.norberel.base.BaseFragment;
import com.norberel.eat.widget.web.params.WebViewArgs;
import com.norberel.eat.widget.web.webui.CommonWebView;
import com.norberel.eat.widget.web.webui.JsBridge;
import com.norberel.eat.widget.web.webui.PageLoadClient;
import com.norberel.eat.widget.web.webui.ProgressChromeClient;
import com.norberel.eat.widget.web.webui.WebPageListener;

public class WebViewFragment extends BaseFragment {
	private Context mContext;
	public CommonWebView webView;

	private WebViewArgs args;

	private JsBridge webUi;
	private WebPageListener callback;

	/**
	 * This constructor leaves webUi and callback null, so no script interface is added and both
	 * clients receive a null listener.
	 */
	public WebViewFragment() {
		this(null, null);
	}

	public WebViewFragment(JsBridge webUi, WebPageListener callback) {
		this.webUi = webUi;
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container) {

		webView = new CommonWebView(getContext());
		args = new WebViewArgs();
		args.readFromBundle(getArguments());
		webView.setLayoutParams(
				new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		Context context = getContext();
		CommonWebView webView = this.webView;
		WebViewArgs args = this.args;
		JsBridge webUi = this.webUi;
		WebPageListener callback = this.callback;

		WebSettings webSettings = webView.getWebSettings();
		//设置在webView中可以使用Js
		webSettings.setJavaScriptEnabled(true);
		//设置可以自动加载图片
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setGeolocationEnabled(true);
		//开启DOM缓存
		webSettings.setDomStorageEnabled(true);

		// The cache mode comes from the arguments and defaults to WebSettings.LOAD_DEFAULT when
		// the key is absent.
		webSettings.setCacheMode(args.cacheMode);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// setMixedContentMode exists only from API 21, so older devices keep their default
		// handling.
		if (Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		//设置回调,接管WebView
		webView.setWebChromeClient(
			new ProgressChromeClient(webView.getProgressBar(), args.showProgressBar, callback));
		webView.setWebViewClient(new PageLoadClient(context, webView.getWebView(), callback));


		//JS交互接口
		if (webUi != null) {
			webUi.setCommonWebView(webView);
			// Page scripts reach the bridge under the name homeApp, and only when a bridge was
			// supplied.
			webView.mWebView.addJavascriptInterface(webUi, "homeApp");
		}
		return this.webView;
	}

	@Override
	protected final void releaseViews() {
		if (webView != null) {
			try {
				//卸载webView
				CommonWebView commonWebView = webView;
				commonWebView.removeAllViews();
				if (commonWebView.mWebView != null) {
					commonWebView.mWebView.setOnLongClickListener(null);
					commonWebView.mWebView.setWebChromeClient(null);
					commonWebView.mWebView.setWebViewClient(null);

					commonWebView.mWebView.removeAllViews();
					commonWebView.mWebView.destroy();
					commonWebView.mWebView = null;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		//清除参数
		WebViewArgs args = this.args;
		// These values match the fallbacks in readFromBundle. args is non-null here because
		// createContentView creates it before any view can be released.
		args.url = null;
		args.title = null;
		args.fromType = null;
		args.fromTypeInt = -1;
		args.showHeader = true;
		args.showProgressBar = true;
		args.showTitle = true;
		args.cacheMode = WebSettings.LOAD_DEFAULT;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		webView.setShowProgressBar(args.showProgressBar);
		webView.loadUrl(args.url);
	}

	/**
	 * The new URL is stored in args as well as loaded, so it replaces the URL read from the
	 * arguments.
	 */
	public final void setUrl(String url) {
		if (args != null) {
			args.url = url;
		}
		if (webView != null) {
			webView.loadUrl(url);
		}
	}
}
