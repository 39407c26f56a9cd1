/*
 * Drives the home tab of a freshly built main screen against the stub server and checks what each
 * label opens and what the native home page shows. Each test starts from setUp, which fixes store
 * 101 as selected, logs in a stub member and waits until the label bar has more than one label.
 * The page helper finds whichever child page is currently visible, and select taps a label the way
 * the nav bar would. The texts, find and server members come from ScreenTestBase. The helpers
 * first and count search the view tree and the stub server's request log.
 */
package com.norberel.eat.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.norberel.common.util.UiUtils;
import com.norberel.common.widget.recycler.WrapperAdapter;
import com.norberel.eat.EatApplication;
import com.norberel.eat.MainActivity;
import com.norberel.eat.R;
import com.norberel.eat.ScreenTestBase;
import com.norberel.eat.home.domain.HomePageLabel;
import com.norberel.eat.home.natives.HomeNativeFragment;
import com.norberel.eat.home.natives.HomePuresLayout;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.store.detail.ProductDetailFragment;
import com.norberel.eat.store.domain.ProductListParams;
import com.norberel.eat.store.productlist.ProductListActivity;
import com.norberel.eat.store.productlist.ProductListFragment;
import com.norberel.eat.widget.web.WebViewActivity;
import com.norberel.eat.widget.web.fragment.WebViewFragment;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab: the label bar and its child pages, the native home, the unread badge and the share activity. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeJobsTest extends ScreenTestBase {

    /**
     * The screen under test, rebuilt for every test by setUp.
     */
    private MainActivity main;
    /**
     * The home tab's fragment, found among the main screen's fragments in setUp; the tests read
     * its labels and navAdapter directly.
     */
    private HomeFrament home;

    @Before
    public void setUp() {
        // User and StoreSelection are singletons that outlive a single test, so both are set here
        // before the activity is built and reads them.
        User.getInstance().clear();
        StoreSelection.getInstance().storeId = 101;
        StoreSelection.getInstance().storeSelected = true;
        StubApp.login("10001");
        // setup() runs the activity through create, start and resume, so its fragments exist when
        // the loop below runs.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // If several fragments match, the last one wins; if none match, home stays null and
            // the await below fails.
            if (f instanceof HomeFrament) home = (HomeFrament) f;
        }
        // Labels load asynchronously from the stub server; waiting for more than one keeps the
        // tests from seeing only a first, default label.
        StubApp.await(() -> home.labels.size() > 1);
    }

    /** The child page shown under the label bar. */
    private Fragment page() {
        // Takes the first visible child in the manager's order; returns null when every child is
        // hidden or there are none.
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (!f.isHidden()) return f;
        }
        return null;
    }

    @Test
    public void homeTabShowsLabelsNativeHomeBadgeAndShareActivity() {
        List<String> names = new ArrayList<>();
        for (HomePageLabel label : home.labels) names.add(label.getLabelName());
        // The six labels must arrive in this exact order, because the other test selects them by
        // their positions 0 to 5.
        assertEquals(Arrays.asList("首页", "奶油蛋糕", "新品推荐", "提拉米苏", "会员活动", "吐司"), names);

        // the native home under the first label: news products, the flash sale with its countdown
        StubApp.await(() -> texts(main.getWindow().getDecorView()).contains("芒果慕斯"));
        assertTrue(page() instanceof HomeNativeFragment);
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.contains("¥88.00"));
        assertTrue(shown.contains("限时抢购"));
        assertTrue(shown.contains("黑森林切块"));
        // a channel grid's row of three fills the screen's width and no more
        HomeNativeFragment nativeHome = (HomeNativeFragment) page();
        HomePuresLayout grid = null;
        // The grid may lie below the first screen; scrolling one adapter position at a time and
        // idling the main looper lets each layout pass run until a shown grid can be found.
        for (int i = 0; grid == null; i++) {
            nativeHome.recyclerView.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            grid = first(main.getWindow().getDecorView(), HomePuresLayout.class);
        }
        int row = 0;
        for (int i = 0; i < 3; i++) {
            ViewGroup.MarginLayoutParams cell = (ViewGroup.MarginLayoutParams) grid.getChildAt(i).getLayoutParams();
            row += cell.width + cell.leftMargin + cell.rightMargin;
        }
        // Allows 2 pixels for rounding in the cell sizes; at the configured w360dp xhdpi, 360dp is
        // 720 pixels.
        assertEquals(UiUtils.getScreenWidth(), row, 2);
        // further down: the chefs' recommendations and "eat speak"
        nativeHome.recyclerView.scrollToPosition(nativeHome.recyclerView.getAdapter().getItemCount() - 1);
        // Jumping to the last item brings the lower modules into view; their texts appear only
        // after they bind.
        StubApp.await(() -> texts(main.getWindow().getDecorView()).contains("王师傅"));
        shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.contains("比利时黑巧，浓而不腻"));
        assertTrue(shown.contains("如何挑选生日蛋糕"));

        // two unread messages, and store 101's share activity
        StubApp.await(() -> main.findViewById(R.id.iv_msg_pointer).getVisibility() == View.VISIBLE);
        // Waits rather than asserts, because the share activity id is written to preferences only
        // after its own request returns.
        StubApp.await(() -> PrefsUtils.getActivityId(main) == 801);
    }

    private void select(int position) {
        // Calls the nav listener directly instead of clicking a tab view. Idling the main looper
        // then runs the pending fragment transaction, so page() sees the new page.
        home.navAdapter.navListener.onNavItemSelected(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void labelsOpenTheirPages() {
        select(1);
        assertTrue(page() instanceof ProductListFragment);
        // The label's category reaches the page through the serialized ProductListParams argument.
        assertEquals(111, ((ProductListParams) page().getArguments().getSerializable("ProductListParams")).getCategoryId());

        select(2);
        assertTrue(page() instanceof WebViewFragment);
        // The web page's address is passed as the mUrl argument; the selected store 101 from setUp
        // must appear in its query.
        Uri url = Uri.parse(page().getArguments().getString("mUrl"));
        assertEquals("/h5/new", url.getPath());
        assertEquals("101", url.getQueryParameter("storeId"));

        select(3);
        assertTrue(page() instanceof ProductDetailFragment);

        // the other two open screens of their own
        select(4);
        // getNextStartedActivity removes the intent it returns, so the call after select(5) sees
        // only that label's intent.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("会员活动", web.getStringExtra("mTitle"));
        select(5);
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(211, ((ProductListParams) list.getSerializableExtra("ProductListParams")).getCategoryId());

        // back to the first label: the native home again
        select(0);
        assertTrue(page() instanceof HomeNativeFragment);
    }

    @Test
    public void nativeHomeRefreshesAndAddsToCartWithTheFlyAnimation() {
        StubApp.await(() -> texts(main.getWindow().getDecorView()).contains("芒果慕斯"));
        HomeNativeFragment nativeHome = (HomeNativeFragment) page();
        // Counts the page requests made so far, so the wait below proves that exactly one more was
        // made by the refresh.
        int asked = count("/mapi/cms/getPageInfo");
        nativeHome.onRefresh(null);
        StubApp.await(() -> count("/mapi/cms/getPageInfo") == asked + 1);

        // an answer without the banner, the news, the chefs' recommendations and "eat speak" hides
        // them, and the next answer that has them shows them again
        JsonArray modules = server.data.getAsJsonObject("homePages").getAsJsonArray("index/0");
        // The stub data is edited in place; this deep copy holds the full module list so it can be
        // put back afterwards.
        JsonArray all = modules.deepCopy();
        // Walks backwards so that removing an entry does not shift the indices still to be
        // checked.
        for (int i = modules.size() - 1; i >= 0; i--) {
            String type = modules.get(i).getAsJsonObject().get("moduleType").getAsString();
            if (Arrays.asList("banner", "homeNews", "homeRecommends", "eatSpeak").contains(type)) modules.remove(i);
        }
        WrapperAdapter wrapper = (WrapperAdapter) nativeHome.recyclerView.getAdapter();
        nativeHome.onRefresh(null);
        // With the banner module gone, the wrapper adapter drops its header.
        StubApp.await(() -> !wrapper.hasHeader());
        // Puts the untouched copy back under the same key, replacing the trimmed array.
        server.data.getAsJsonObject("homePages").add("index/0", all);
        nativeHome.onRefresh(null);
        StubApp.await(() -> wrapper.hasHeader());
        nativeHome.recyclerView.scrollToPosition(0);
        StubApp.await(() -> {
            View top = nativeHome.recyclerView.getChildAt(0);
            // The banner must be found in the first child and be shown, not merely present in the
            // tree.
            return top != null && top.findViewById(R.id.banner) != null && top.isShown();
        });
        nativeHome.recyclerView.scrollToPosition(wrapper.getItemCount() - 1);
        StubApp.await(() -> texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("王师傅", "如何挑选生日蛋糕")));
        nativeHome.recyclerView.scrollToPosition(0);
        StubApp.await(() -> texts(main.getWindow().getDecorView()).contains("芒果慕斯"));

        View name = find(main.getWindow().getDecorView(), "芒果慕斯");
        ((View) name.getParent()).findViewById(R.id.product_add_cart).performClick();
        StubApp.await(() -> EatApplication.getInstance().appGlobal.cartCount == 1);
        // The cart is checked on the server side as well: product 1005 must be the first item in
        // this session's cart.
        assertEquals(1005, server.sessions.get(PrefsUtils.getSessionId(main)).cart.get(0).productId);
        // the product's picture flies to the cart, and where it lands the cart tab shows the count
        TextView badge = main.findViewById(R.id.tab_cart_num);
        StubApp.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
    }

    /** The first shown view of the type under the view, or null. */
    private static <T extends View> T first(View view, Class<T> type) {
        // Searches depth first and returns the first match found. isShown also requires every
        // ancestor to be visible, so matches inside hidden subtrees are skipped.
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private int count(String path) {
        int n = 0;
        // Counts requests whose path matches exactly; a path carrying a query string would not be
        // counted.
        for (StubServer.Req req : server.requests) {
            if (req.path.equals(path)) n++;
        }
        return n;
    }
}
