/*
 * Drives the categories tab of MainActivity against the server that CatalogueTest provides. It
 * checks the depth the list request asks for, the top categories, the first top category's
 * children with their leaf grids, and a switch to the second top category. A tap on a leaf must
 * then start ProductListActivity with that leaf's id and title. The steps must run in this order,
 * because each one reads views that the step before it waited for.
 */
package com.norberel.eat.store.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.norberel.eat.MainActivity;
import com.norberel.eat.R;
import com.norberel.eat.store.CatalogueTest;
import com.norberel.eat.store.domain.ProductListParams;
import com.norberel.eat.store.productlist.ProductListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The categories tab: the server's tree, a top category's children with their leaves, a leaf's product list. */
public class CategoryJobTest extends CatalogueTest {

    @Test
    public void theTabShowsTheTreeAndALeafOpensItsProducts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_categories).performClick();
        // A one-element array, so the lambda given to waitFor can store the fragment it finds,
        // since a captured local must stay effectively final.
        CategoryFrament[] tab = new CategoryFrament[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof CategoryFrament) tab[0] = (CategoryFrament) f;
            }
            // The wait ends only once the fragment exists and its content list holds at least one
            // child, so the later getChildAt(0) calls never see an empty list.
            return tab[0] != null && tab[0].contentRecycler.getChildCount() > 0;
        });
        assertEquals("4", server.lastRequest("/mapi/product/industryCategory/list").q("depth"));
        RecyclerView tops = main.findViewById(R.id.category_tabs);
        assertEquals(Arrays.asList("蛋糕", "面包", "饮品"), texts(tops, R.id.cate_txt));
        RecyclerView content = tab[0].contentRecycler;
        assertEquals(Arrays.asList("生日蛋糕", "小切块"), texts(content, R.id.cate_content_name));
        // Child 0 is the first child category, "生日蛋糕"; its nested recycler holds that child's
        // leaves.
        RecyclerView leaves = content.getChildAt(0).findViewById(R.id.cate_content_recy);
        assertEquals(Arrays.asList("奶油蛋糕", "慕斯蛋糕"), texts(leaves, R.id.cate_content_grid_name));

        // Clicking the second top category reloads the content list. The wait keys on its first
        // name turning into "吐司", because the old children stay on screen until then.
        tops.getChildAt(1).performClick();
        waitFor(() -> "吐司".equals(texts(content, R.id.cate_content_name).get(0)));
        assertEquals(Arrays.asList("吐司", "欧包"), texts(content, R.id.cate_content_name));
        ((RecyclerView) content.getChildAt(0).findViewById(R.id.cate_content_recy)).getChildAt(0).performClick();

        // The first leaf of "吐司" was clicked, so the started intent must carry category 211 and
        // the title "白吐司".
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        ProductListParams params = (ProductListParams) list.getSerializableExtra(ProductListParams.K_PRODUCTLIST_PARAMS);
        assertEquals(211, params.getCategoryId());
        assertEquals("白吐司", params.getTitle());
    }
}
