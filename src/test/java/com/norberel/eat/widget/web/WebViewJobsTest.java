/*
 * Tests WebViewActivity opened the way the app opens it. setUp clears the user, selects store 101,
 * calls StartModules.startWebView from a plain caller Activity, and builds WebViewActivity from
 * the intent that call started. The tests reach the WebView inside the activity's fragment and
 * drive it through Robolectric's ShadowWebView: progress through its chrome client, the "homeApp"
 * JavaScript interface called as the page would call it, and pushed history entries for back
 * navigation. Calls that go out to the network are served by the stub server from StubApp.
 */
package com.norberel.eat.widget.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.login.LoginActivity;
import com.norberel.eat.store.detail.ProductDetailNewActivity;
import com.norberel.eat.store.domain.ProductListParams;
import com.norberel.eat.store.productlist.ProductListActivity;
import com.norberel.eat.widget.web.params.WebViewArgs;
import com.norberel.eat.widget.web.webui.CommonWebView;
import com.norberel.eat.widget.web.webui.JsBridgeImpl;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** A web page opens with its title and progress; the page's homeApp object reaches the app; back walks the page history. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {

    private WebViewActivity page;
    private WebView webView;

    @Before
    public void setUp() {
        // With no user, isLogin reports false; store 101 later shows up in the public params and
        // in generated URLs.
        User.getInstance().clear();
        StoreSelection.getInstance().storeId = 101;
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewArgs args = new WebViewArgs();
        args.url = "https://m.shop.example/member";
        args.title = "会员日";
        args.showTitle = true;
        args.showProgressBar = true;
        StartModules.startWebView(caller, args, StartModules.REQUESTCODE_NORESULT);
        // Built from the intent the caller actually started, so the activity sees exactly the
        // extras startWebView wrote.
        page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // The real WebView sits two levels down: fragment, then CommonWebView, then mWebView.
        webView = page.webViewFragment.webView.mWebView;
    }

    private JsBridgeImpl homeApp() {
        // Fetches the object registered on the WebView under the name "homeApp" and casts it to
        // JsBridgeImpl.
        return (JsBridgeImpl) ((ShadowWebView) shadowOf(webView)).getJavascriptInterface("homeApp");
    }

    @Test
    public void pageOpensWithTitleAndProgress() {
        assertEquals("会员日", ((TextView) page.findViewById(R.id.header_title)).getText().toString());
        assertEquals("https://m.shop.example/member", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        CommonWebView common = page.webViewFragment.webView;
        // Progress is pushed straight through the chrome client: at 40 the bar shows with that
        // value, and at 100 it is hidden.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, common.getProgressBar().getVisibility());
        assertEquals(40, common.getProgressBar().getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, common.getProgressBar().getVisibility());
    }

    @Test
    public void homeAppAnswersThePage() {
        JsBridgeImpl homeApp = homeApp();
        assertFalse(homeApp.isLogin());
        // Wrapping the string in "&" makes the check match a whole key=value pair, so
        // "storeId=1010" would not pass as "storeId=101".
        assertTrue(("&" + homeApp.getPubParams() + "&").contains("&storeId=101&"));
        assertTrue(("&" + homeApp.getPubParams() + "&").contains("&appType=1&"));

        // callNative takes an action name and a JSON argument string; getNextStartedActivity
        // consumes each started intent, so every check sees only the latest one.
        homeApp.callNative("startProduct", "{\"productId\":1006}");
        Intent product = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailNewActivity.class.getName(), product.getComponent().getClassName());

        // A showTitle of 0 arrives as false, and the opened URL carries storeId=101 as a query
        // parameter.
        homeApp.callNative("gotoURL", "{\"url\":\"https://m.shop.example/new\",\"title\":\"新品\",\"showTitle\":0}");
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("新品", web.getStringExtra("mTitle"));
        assertFalse(web.getBooleanExtra("showTitle", true));
        assertEquals("101", Uri.parse(web.getStringExtra("mUrl")).getQueryParameter("storeId"));

        // The app scheme URL with colon-separated pairs opens the product list for category 211.
        homeApp.callNative("gotoURL", "{\"url\":\"norberel://categorypage?categoryID:211&categoryName:吐司\"}");
        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(211, ((ProductListParams) list.getSerializableExtra("ProductListParams")).getCategoryId());

        // The session is opened before the call so it records the cart request; await then polls
        // until the cart count reaches 1.
        StubServer.Session session = StubApp.newSession();
        homeApp.callNative("appendCart", "{\"productId\":1005}");
        StubApp.await(() -> EatApplication.getInstance().appGlobal.cartCount == 1);
        assertEquals(1005, session.cart.get(0).productId);
        assertEquals(page.getString(R.string.addscart_succ), ShadowToast.getTextOfLatestToast());

        homeApp.callNative("gotoLogin", "{\"fromSource\":1}");
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // no WeChat on this device: the page's share ends with the app's tip
        homeApp.callNative("shareByApp", "{\"shareType\":1,\"shareUrl\":\"https://m.shop.example/invite\"}");
        assertEquals(page.getString(R.string.not_found_wx), ShadowToast.getTextOfLatestToast());

        homeApp.callNative("goBack", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void backGoesBackInThePageBeforeClosing() {
        // Two history entries give the WebView one step to go back.
        shadowOf(webView).pushEntryToHistory("https://m.shop.example/member");
        shadowOf(webView).pushEntryToHistory("https://m.shop.example/member/rules");
        // With history available, the header back button calls goBack once and leaves the activity
        // open; after that step no earlier entry remains, so the back key finishes it.
        page.findViewById(R.id.header_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());

        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
