package com.norberel.eat.store.seckill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.ModuleGotoHelper;
import com.norberel.eat.global.remind.RemindHelper;
import com.norberel.eat.store.CatalogueTest;
import com.norberel.eat.store.detail.ProductDetailNewActivity;
import com.norberel.eat.store.params.ProductDetailParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The flash sale from its link: the rounds by the server's clock, a round's products, the reminder. */
public class SeckillJobTest extends CatalogueTest {

    private SeckillActivity screen;
    private RecyclerView tabs;
    private RecyclerView items;

    @Before
    public void openFromTheLink() {
        Activity banner = Robolectric.buildActivity(Activity.class).setup().get();
        ModuleGotoHelper.open(banner, "norberel://seckillpage", "", -1);
        screen = Robolectric.buildActivity(SeckillActivity.class, shadowOf(banner).getNextStartedActivity()).setup().get();
        tabs = screen.findViewById(R.id.sk_tabs);
        // items is read only after both the three tabs and some product rows are laid out.
        waitFor(() -> tabs.getChildCount() == 3 && screen.fragment.recyclerView.getChildCount() > 0);
        items = screen.fragment.recyclerView;
    }

    /** Taps the round's tab and waits for its first product. */
    private void selectRound(int index, String first) {
        tabs.getChildAt(index).performClick();
        // texts reads the sk_title of each laid-out row; a matching first title is taken as the
        // sign that the new round is shown.
        waitFor(() -> texts(items, R.id.sk_title).get(0).equals(first));
    }

    @Test
    public void aRoundShowsItsProductsWhichOpenTheirDetail() {
        // The opening products request carries index 1, the same position selectRound(1, ...) taps
        // below.
        assertEquals("1", server.lastRequest("/mapi/activity/getProduct").q("index"));
        selectRound(1, "黑森林切块");
        assertEquals(Arrays.asList("黑森林切块", "芝士切块", "美式咖啡", "拿铁", "卡布奇诺"), texts(items, R.id.sk_title));
        // Prices carry a yuan sign and two decimals, for example ¥9.90.
        assertEquals("¥9.90", texts(items, R.id.sk_price).get(0));
        // a row spans the list, its price on one line
        assertEquals(items.getWidth(), items.getChildAt(0).getWidth());
        assertEquals(1, ((TextView) items.getChildAt(0).findViewById(R.id.sk_price)).getLineCount());

        items.getChildAt(0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        // The first row opens the detail screen with productId 1007 in its ProductDetailParams.
        assertEquals(1007, ((ProductDetailParams) detail.getSerializableExtra("k_product_detail_params")).productId);
    }

    @Test
    public void eachRoundsStateFollowsTheClock() {
        // The tab states follow the server's clock in tab order: ended, selling now, about to
        // start.
        assertEquals(Arrays.asList("已结束", "抢购中", "即将开抢"), texts(tabs, R.id.sk_status));
        selectRound(1, "黑森林切块");
        // A running round shows the text for the time until its end; the coming round below shows
        // the text for the time until its start.
        assertEquals(screen.getString(R.string.sk_end_util), ((TextView) screen.findViewById(R.id.sk_status_desc)).getText().toString());
        // a product on sale is bought now, a sold-out one only looked at
        assertEquals(Arrays.asList("马上抢", "去看看"), texts(items, R.id.sk_do).subList(0, 2));
        selectRound(2, "巧克力奶油蛋糕");
        assertEquals(screen.getString(R.string.sk_start_util), ((TextView) screen.findViewById(R.id.sk_status_desc)).getText().toString());
        // Every product of a coming round offers a reminder.
        assertEquals(Arrays.asList("提醒我", "提醒我"), texts(items, R.id.sk_do));
    }

    @Test
    public void aComingProductIsRemindedAndTheReminderCancelled() {
        selectRound(2, "巧克力奶油蛋糕");
        items.getChildAt(0).findViewById(R.id.sk_do).performClick();
        // operateType 0 sets the reminder and 1 cancels it; the request is awaited before either
        // side is checked.
        waitFor(() -> server.lastRequest("/mapi/activity/remind") != null);
        assertEquals("0", server.lastRequest("/mapi/activity/remind").q("operateType"));
        // RemindHelper reports the reminder set for 1003, 101 and 703, and the button now shows
        // the cancel text.
        assertTrue(RemindHelper.isRemindSet(1003, 101, 703));
        assertEquals(screen.getString(R.string.sk_cancel_remind), texts(items, R.id.sk_do).get(0));
        // The server keeps one entry per reminder in this session's array; the cancel below must
        // bring it back to 0.
        waitFor(() -> server.data.getAsJsonObject("seckillReminds").getAsJsonArray(session.id).size() == 1);

        items.getChildAt(0).findViewById(R.id.sk_do).performClick();
        waitFor(() -> "1".equals(server.lastRequest("/mapi/activity/remind").q("operateType")));
        assertFalse(RemindHelper.isRemindSet(1003, 101, 703));
        waitFor(() -> server.data.getAsJsonObject("seckillReminds").getAsJsonArray(session.id).size() == 0);
        assertEquals(screen.getString(R.string.sk_remind), texts(items, R.id.sk_do).get(0));
    }
}
