package com.norberel.eat.store.productlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.ModuleGotoHelper;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.store.CatalogueTest;
import com.norberel.eat.store.promolist.PromoProductListActivity;
import com.norberel.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The product lists of a category (from a link), a promotion and a coupon: the server's products,
 * sorted and paged as asked, and added to the cart with the server's checks.
 */
public class ProductListJobsTest extends CatalogueTest {

    private Activity caller;

    /** The list screen that the caller started last. */
    private ProductListFragment open() {
        // Takes the next intent off the caller's queue of started activities, so each open() uses
        // up one start.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Only the promotion list's class name gets its own activity; any other component is built
        // as ProductListActivity.
        Class<? extends FragmentActivity> type = PromoProductListActivity.class.getName().equals(intent.getComponent().getClassName())
                ? PromoProductListActivity.class : ProductListActivity.class;
        FragmentActivity screen = Robolectric.buildActivity(type, intent).setup().get();
        // The first fragment of the screen is the list; its displayFragment holds the recycler
        // view and refresh layout read below.
        ProductListFragment list = (ProductListFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // At least one laid-out child means the first page has arrived before any title is read.
        waitFor(() -> list.displayFragment.recyclerView.getChildCount() > 0);
        return list;
    }

    private ProductListFragment category(long id) {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The id in the link decides which list is asked for; 11, for example, leads to
        // /mapi/product/industryCategory/11/list.
        ModuleGotoHelper.open(caller, "norberel://categorypage?categoryID:" + id + "&categoryName:分类", "", -1);
        return open();
    }

    private static View row(ProductListFragment list, String title) {
        RecyclerView rows = list.displayFragment.recyclerView;
        // Only laid-out children are searched; if no row has the title, the AssertionError carries
        // that title.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.list_title)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }

    private int units() {
        // Counts units, not rows: items with counts 2 and 3 give 5.
        int n = 0;
        for (StubServer.CartItem item : session.cart) {
            n += item.count;
        }
        return n;
    }

    /** Taps the row's cart button and waits until the cart grows or the screen tells why not. */
    private void add(ProductListFragment list, String title) {
        int before = units();
        // Clearing earlier toasts lets the wait below tell a new refusal apart from an old one.
        ShadowToast.reset();
        row(list, title).findViewById(R.id.list_add_cart_fl).performClick();
        // Either outcome ends the wait, so the caller must then look at the cart or at the toast.
        waitFor(() -> units() > before || ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void aCategoryListShowsItsProductsAndAddsToTheCart() {
        ProductListFragment list = category(11);
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.sr_filter_bar).getVisibility());
        assertEquals(Arrays.asList("草莓奶油蛋糕", "草莓奶油蛋糕", "巧克力奶油蛋糕", "儿童卡通蛋糕", "芒果慕斯", "提拉米苏"),
                titles(list.displayFragment.recyclerView));

        add(list, "提拉米苏");
        // The cart was empty, so its first item is the one just added, carrying CL-6 in its
        // purchase source path.
        StubServer.CartItem item = session.cart.get(0);
        assertEquals(1006, item.productId);
        assertEquals(1, item.count);
        assertTrue(item.purchaseSourcePath.contains("CL-6"));
        TextView badge = list.getView().findViewById(R.id.list_carts_count);
        // The badge appears after the add, so it is awaited before its "1" is read.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void theSortTabsAskForPriceUpThenDownAndForSales() {
        ProductListFragment list = category(11);
        RecyclerView rows = list.displayFragment.recyclerView;
        // The orders expected after each tap in turn: price one way, price the other way on the
        // second tap of the same tab, then by sales.
        String[][] expected = {
                {"提拉米苏", "芒果慕斯", "草莓奶油蛋糕", "巧克力奶油蛋糕", "儿童卡通蛋糕", "草莓奶油蛋糕"},
                {"草莓奶油蛋糕", "儿童卡通蛋糕", "巧克力奶油蛋糕", "草莓奶油蛋糕", "芒果慕斯", "提拉米苏"},
                {"提拉米苏", "草莓奶油蛋糕", "巧克力奶油蛋糕", "草莓奶油蛋糕", "芒果慕斯", "儿童卡通蛋糕"}};
        int[] tabs = {R.id.sr_price_fl, R.id.sr_price_fl, R.id.sr_sale_top};
        for (int i = 0; i < tabs.length; i++) {
            // Each tap must send a new list request before its order is awaited, so a re-sort done
            // only on the screen would not pass.
            int before = requests("/mapi/product/industryCategory/11/list");
            list.getView().findViewById(tabs[i]).performClick();
            waitFor(() -> requests("/mapi/product/industryCategory/11/list") > before);
            // k holds a copy of i because the lambda needs an effectively final value.
            int k = i;
            waitFor(() -> titles(rows).equals(Arrays.asList(expected[k])));
        }
        // After the sales tab, the last request carries state 10.
        assertEquals("10", server.lastRequest("/mapi/product/industryCategory/11/list").q("state"));
    }

    @Test
    public void loadMoreAppendsTheNextPageUntilTheTotalIsShown() {
        // 25 more products in 切块蛋糕, 27 in all: a page of 20, then 7
        JsonObject seed = server.array("products").get(7).getAsJsonObject();
        // The copies keep the seed's other fields and get ids 9001 to 9025.
        for (int i = 1; i <= 25; i++) {
            JsonObject p = seed.deepCopy();
            p.addProperty("productId", 9000 + i);
            server.array("products").add(p);
        }
        ProductListFragment list = category(12);
        RecyclerView.Adapter<?> rows = list.displayFragment.recyclerView.getAdapter();
        // The first page holds 20 of the 27; loading more asks for page 2 and appends the other 7.
        assertEquals(20, rows.getItemCount());
        list.displayFragment.refreshLayout.autoLoadmore();
        waitFor(() -> rows.getItemCount() == 27);
        assertEquals("2", server.lastRequest("/mapi/product/industryCategory/12/list").q("currentPage"));

        // autoLoadmore is retried until it returns true, and the request count still stays at 2,
        // one per page, once all 27 are shown.
        waitFor(() -> list.displayFragment.refreshLayout.autoLoadmore());
        assertEquals(2, requests("/mapi/product/industryCategory/12/list"));
    }

    @Test
    public void promotionAndCouponListsShowTheActivitysProducts() {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The promotion list shows the activity's title, its steps joined by a semicolon, and five
        // products.
        StartModules.startPromoProductList(caller, 501, -1);
        ProductListFragment promo = open();
        assertEquals("满减活动", ((TextView) promo.getView().findViewById(R.id.header_title)).getText().toString());
        assertEquals("满100减10;满200减30", ((TextView) promo.getView().findViewById(R.id.list_promoset)).getText().toString());
        assertEquals(Arrays.asList("草莓奶油蛋糕", "草莓奶油蛋糕", "巧克力奶油蛋糕", "儿童卡通蛋糕", "提拉米苏"),
                titles(promo.displayFragment.recyclerView));

        StartModules.startCouponProductList(caller, 601, -1);
        ProductListFragment coupon = open();
        // The coupon id is sent as activityId to queryProductByActivityId.
        assertEquals("601", server.lastRequest("/mapi/activity/queryProductByActivityId").q("activityId"));
        assertEquals(Arrays.asList("草莓奶油蛋糕", "草莓奶油蛋糕", "巧克力奶油蛋糕"), titles(coupon.displayFragment.recyclerView));
    }

    @Test
    public void theCartRefusesWhatCannotBeSoldAndShowsTheServersReason() {
        // The server refuses products from categories 3 and 2, each with its own reason shown as a
        // toast, and the cart stays empty.
        add(category(3), "拿铁");
        assertEquals("商品已售罄", ShadowToast.getTextOfLatestToast());
        add(category(2), "法棍");
        assertEquals("该商品仅限门店购买", ShadowToast.getTextOfLatestToast());
        assertTrue(session.cart.isEmpty());

        ProductListFragment cakes = category(11);
        // Five single adds take this product to 5, so a sixth add is refused with the stock
        // message.
        for (int i = 0; i < 5; i++) {
            add(cakes, "儿童卡通蛋糕");
        }
        assertEquals(5, session.cart.get(0).count);
        add(cakes, "儿童卡通蛋糕");
        assertEquals("库存不足，最多可购买5件", ShadowToast.getTextOfLatestToast());
        // the limit counts what the cart holds already
        for (int i = 0; i < 5; i++) {
            add(cakes, "草莓奶油蛋糕");
        }
        // The sixth add is refused with the per-person limit, and the second cart item stays at 5.
        add(cakes, "草莓奶油蛋糕");
        assertEquals("每人限购5件", ShadowToast.getTextOfLatestToast());
        assertEquals(5, session.cart.get(1).count);
    }
}
