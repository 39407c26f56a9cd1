package com.norberel.eat.global.gotoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norberel.eat.global.HostConfig;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.coupon.CouponActivity;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.invoice.list.InvoiceListActivity;
import com.norberel.eat.personal.order.detail.OrderDetailActivity;
import com.norberel.eat.personal.reverse.detail.ReverseDetailActivity;
import com.norberel.eat.store.detail.ProductDetailNewActivity;
import com.norberel.eat.store.domain.ProductListParams;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.productlist.ProductListActivity;
import com.norberel.eat.store.seckill.SeckillActivity;
import com.norberel.eat.widget.web.WebViewActivity;
import com.norberel.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** norberel:// links from banners and modules open their screens; web links get the public parameters. */
@RunWith(RobolectricTestRunner.class)
public class ModuleGotoHelperTest {

    private Activity activity;

    @Before
    public void setUp() {
        User.getInstance().clear();
        // Store 101 is what product details and web URLs pick up as the current store.
        StoreSelection.getInstance().storeId = 101;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent go(String url) {
        ModuleGotoHelper.open(activity, url, "模块", StartModules.REQUESTCODE_NORESULT);
        // Robolectric's getNextStartedActivity consumes the intent it returns, so each go call
        // sees only what its own link started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void nativeLinksOpenTheirScreens() {
        // Parameters follow the page name after ?, written as key:value with & between them:
        // categoryID:211 becomes the list's category id and categoryName:吐司 its title.
        Intent list = go("norberel://categorypage?categoryID:211&categoryName:吐司");
        assertEquals(ProductListActivity.class.getName(), screen(list));
        ProductListParams params = (ProductListParams) list.getSerializableExtra("ProductListParams");
        assertEquals(211, params.getCategoryId());
        assertEquals("吐司", params.getTitle());

        // the product opens in the store that is selected
        ProductDetailParams product = (ProductDetailParams) go("norberel://productdetailspage?productID:1006")
                .getSerializableExtra("k_product_detail_params");
        // The link names no store; 101 comes from StoreSelection.
        assertEquals(101, product.storeId);
        assertEquals(1006, product.productId);

        Intent order = go("norberel://orderdetailspage?orderID:7001");
        assertEquals(OrderDetailActivity.class.getName(), screen(order));
        // Ids arrive as long extras under StartModules keys; the default 0 would reveal a missing
        // extra.
        assertEquals(7001, order.getLongExtra(StartModules.K_ORDERDETAIL_PARAMS_ID, 0));
        Intent reverse = go("norberel://reversedetailspage?reverseID:8001");
        assertEquals(ReverseDetailActivity.class.getName(), screen(reverse));
        assertEquals(8001, reverse.getLongExtra(StartModules.K_REVERSE_DETAIL, 0));
        assertEquals(InvoiceListActivity.class.getName(), screen(go("norberel://invoicelistpage")));
        assertEquals(CouponActivity.class.getName(), screen(go("norberel://couponlistpage")));
        assertEquals(SeckillActivity.class.getName(), screen(go("norberel://seckillpage")));
        assertEquals(ProductDetailNewActivity.class.getName(), screen(go("norberel://productdetailspage?productID:1001")));
    }

    @Test
    public void webLinkOpensTheWebViewWithPublicParameters() {
        PrefsUtils.setSessionId(activity, "s-1");
        // Built on the stub's baseUrl, so this is an http(s) link to a web page.
        Intent web = go(StubServer.current.baseUrl() + "h5/member?from=banner");
        assertEquals(WebViewActivity.class.getName(), screen(web));
        // The caller's title is passed through unchanged.
        assertEquals("模块", web.getStringExtra("mTitle"));
        Uri url = Uri.parse(web.getStringExtra("mUrl"));
        // The link's own query parameters are kept while the public parameters are added.
        assertEquals("banner", url.getQueryParameter("from"));
        assertEquals("101", url.getQueryParameter("storeId"));
        assertEquals("s-1", url.getQueryParameter("sessionId"));
        assertEquals("1", url.getQueryParameter("appType"));
        // The user was cleared in setUp, so no token is added.
        assertNull(url.getQueryParameter("token"));
    }

    @Test
    public void inviteLinkCarriesInviteCodeAndActivityId() {
        // The invite code is read from the app_login preferences and the activity id from the
        // share_activity preferences.
        PrefsUtils.putValue(PrefsUtils.getPreferences(activity, "app_login"), "inviteCode", "INV42");
        PrefsUtils.putValue(PrefsUtils.getPreferences(activity, "share_activity"), "activityId", 801L);
        Uri url = Uri.parse(go(HostConfig.getShareActivityUrl()).getStringExtra("mUrl"));
        assertEquals("INV42", url.getQueryParameter("inviteCode"));
        assertEquals("801", url.getQueryParameter("activityId"));
        assertEquals("101", url.getQueryParameter("storeId"));

        // no share activity (-1): the id is left out
        PrefsUtils.putValue(PrefsUtils.getPreferences(activity, "share_activity"), "activityId", -1L);
        // -1 stands for no share activity, so the parameter is left out rather than sent as -1.
        url = Uri.parse(go(HostConfig.getShareActivityUrl()).getStringExtra("mUrl"));
        assertNull(url.getQueryParameter("activityId"));
    }

    @Test
    public void linkParsingRules() {
        // a link without its parameters, or of an unknown page, opens nothing
        assertNull(go("norberel://categorypage"));
        // An unknown page name opens nothing, even though it has parameters.
        assertNull(go("norberel://unknownpage?id:1"));
        // Schemes other than norberel and http(s) are ignored.
        assertNull(go("ftp://example/file"));
        // the category name of the link wins over the caller's title; without one the title stays
        ProductListParams params = (ProductListParams) go("norberel://categorypage?categoryID:11")
                .getSerializableExtra("ProductListParams");
        assertEquals(11, params.getCategoryId());
        // Without categoryName, the caller's title 模块 becomes the list title.
        assertEquals("模块", params.getTitle());
        // an http(s) link that names a native page is still a web page
        assertEquals(WebViewActivity.class.getName(), screen(go("https://m.example/productdetailspage?productID:1")));

        // Only needLogin:1 requires login; 0 or no needLogin parameter does not.
        assertTrue(ModuleGotoHelper.isNeedLogin("norberel://couponlistpage?needLogin:1"));
        assertFalse(ModuleGotoHelper.isNeedLogin("norberel://couponlistpage?needLogin:0"));
        assertFalse(ModuleGotoHelper.isNeedLogin("norberel://couponlistpage"));
        assertEquals("https://m.example/a", ModuleGotoHelper.formatWebUrl("m.example/a"));
        assertEquals("http://m.example/a", ModuleGotoHelper.formatWebUrl("http://m.example/a"));
    }
}
