/*
 * Drives the search screen against the stub server. A keyword is typed into the input and
 * submitted with the IME search action, and results are read from the recycler view inside the
 * screen's refresh layout. search() counts search requests before submitting and waits for one
 * more, so rows are read only after the request has gone out. The first test also changes the sort
 * and the layout and adds a row to the cart; the second checks the no-result state.
 */
package com.norberel.eat.store.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.norberel.eat.R;
import com.norberel.eat.store.CatalogueTest;
import com.norberel.eat.store.search.input.SearchInputActivity;
import com.norberel.eat.widget.smartrefresh.RecySmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Search: the products whose title holds the keyword, sorted as asked, as a grid or a list, into the cart. */
public class SearchJobTest extends CatalogueTest {

    private SearchInputActivity screen;
    private RecyclerView list;

    /**
     * A new screen for each test; list is taken once from the RecySmartRefreshLayout and reused by
     * every later tap.
     */
    @Before
    public void openSearch() {
        screen = Robolectric.buildActivity(SearchInputActivity.class).setup().get();
        list = ((RecySmartRefreshLayout) screen.findViewById(R.id.list_recy)).getRecyclerView();
    }

    private void search(String keyword) {
        int before = requests("/mapi/search/product/list");
        EditText input = screen.findViewById(R.id.search_input_et);
        input.setText(keyword);
        // Submitting goes through onEditorAction with IME_ACTION_SEARCH, the way a keyboard's
        // search key does it.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> requests("/mapi/search/product/list") > before);
    }

    @Test
    public void aKeywordFindsItsProductsSortedAsAskedAndAddsToTheCart() {
        search("蛋糕");
        waitFor(() -> list.getChildCount() == 4);
        assertEquals(Arrays.asList("草莓奶油蛋糕", "草莓奶油蛋糕", "巧克力奶油蛋糕", "儿童卡通蛋糕"), titles(list));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sr_filter_bar).getVisibility());

        screen.findViewById(R.id.sr_price_fl).performClick();
        // Each sort tap is judged by the new order of the same four titles.
        waitFor(() -> titles(list).equals(Arrays.asList("草莓奶油蛋糕", "巧克力奶油蛋糕", "儿童卡通蛋糕", "草莓奶油蛋糕")));
        screen.findViewById(R.id.sr_sale_top).performClick();
        waitFor(() -> titles(list).equals(Arrays.asList("草莓奶油蛋糕", "巧克力奶油蛋糕", "草莓奶油蛋糕", "儿童卡通蛋糕")));
        // After the sales tab, the last search request carries sort 4.
        assertEquals("4", server.lastRequest("/mapi/search/product/list").q("sort"));

        // The layout switch gives a LinearLayoutManager, where a row is as wide as the list.
        screen.findViewById(R.id.sr_sw_laymg).performClick();
        assertTrue(list.getLayoutManager().getClass() == LinearLayoutManager.class);
        waitFor(() -> list.getChildCount() == 4);
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth());
        // The second row is product 1003; the wait ends once the cart holds anything.
        list.getChildAt(1).findViewById(R.id.list_add_cart_fl).performClick();
        waitFor(() -> !session.cart.isEmpty());
        assertEquals(1003, session.cart.get(0).productId);
    }

    @Test
    public void aKeywordThatNothingHoldsShowsTheNoResultTip() {
        search("披萨");
        waitFor(() -> screen.findViewById(R.id.sr_no_result).getVisibility() == View.VISIBLE);
        // With no results, the filter bar is hidden as well.
        assertEquals(View.GONE, screen.findViewById(R.id.sr_filter_bar).getVisibility());
    }
}
