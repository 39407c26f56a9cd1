/*
 * Follows the member features through their screens: the coupon tabs and where "use" leads, the
 * points lists with paging, the QR code's refreshes, the member card and centre pages, rights and
 * explanations, and the message box with its read marking. Lists are reached through the fragment
 * holding them, picked by an argument such as coupon_status or points_list_type. Rows are created
 * and bound by hand, so taps work without a layout pass. Counting the stub's requests per path
 * shows how many loads or reads a step made, and the static helpers are shared with
 * AccountRulesTest.
 */
package com.norberel.eat.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.norberel.common.network.SRetrofit;
import com.norberel.eat.MainActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.coupon.CouponActivity;
import com.norberel.eat.personal.coupon.CouponListAdapter;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.member.card.MemberCardActivity;
import com.norberel.eat.personal.member.center.MemberCenterActivity;
import com.norberel.eat.personal.member.explain.MemberExplainActivity;
import com.norberel.eat.personal.member.points.MemberPointListFragment;
import com.norberel.eat.personal.member.points.MemberPointsActivity;
import com.norberel.eat.personal.member.qr.MemberQrActivity;
import com.norberel.eat.personal.member.rights.MemberRightsActivity;
import com.norberel.eat.personal.msgbox.MsgBoxActivity;
import com.norberel.eat.store.detail.ProductDetailNewActivity;
import com.norberel.eat.store.promolist.PromoProductListActivity;
import com.norberel.eat.store.shopcart.ShoppingCartsActivity;
import com.norberel.eat.widget.dialog.BuyCardDialog;
import com.norberel.eat.widget.dialog.InstructionDialog;
import com.norberel.eat.widget.smartrefresh.RecySmartRefreshLayout;
import com.norberel.eat.widget.web.WebViewActivity;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.junit.Test;

import java.time.Duration;

/** The member jobs (coupons, points, QR code, card, messages), each from where the app starts it. */
public class MemberJobsTest extends AccountTestBase {

    /** The list of the coupon page of the status (1 unused, 2 used, 3 expired). */
    static RecyclerView couponList(CouponActivity coupons, int status) {
        // Picks the tab's fragment by its coupon_status argument and returns null when no page has
        // that status.
        for (Fragment page : coupons.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("coupon_status") == status) return page.getView().findViewById(R.id.coupon_list);
        }
        return null;
    }

    /** Taps "use" on the row and returns the screen it opened. */
    static String use(CouponActivity coupons, RecyclerView list, int position) {
        // Creates and binds a holder using the position's own view type, so rows that are not laid
        // out can still be tapped. The use action then queues the screen that started() reads.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        ((CouponListAdapter.CouponItemHolder) row).useActionView.performClick();
        return started(coupons);
    }

    @Test
    public void couponTabsListTheMembersCouponsAndUseOpensWhereTheyApply() {
        // Store 101 is selected before login, so the coupons are matched against it.
        StoreSelection.getInstance().storeId = 101;
        StoreSelection.getInstance().storeSelected = true;
        login(MOBILE);
        CouponActivity coupons = start(CouponActivity.class);
        StubApp.await(() -> couponList(coupons, 1).getAdapter() != null);
        RecyclerView unused = couponList(coupons, 1);
        // the five usable here, then the header and the one of another store
        assertEquals(7, unused.getAdapter().getItemCount());
        assertEquals(2, unused.getAdapter().getItemViewType(5));
        assertEquals(3, unused.getAdapter().getItemViewType(6));
        // The tab counts follow the server's totals: six unused (the other store's coupon
        // included), one used and one expired.
        assertEquals("(6)", text(coupons, R.id.coupon_unuse_count));
        assertEquals("(1)", text(coupons, R.id.coupon_used_count));
        assertEquals("(1)", text(coupons, R.id.coupon_expire_count));

        // Use on the first four rows opens, in order, the product detail, a promotion product
        // list, the main screen and the cart.
        assertEquals(ProductDetailNewActivity.class.getName(), use(coupons, unused, 0));
        assertEquals(PromoProductListActivity.class.getName(), use(coupons, unused, 1));
        assertEquals(MainActivity.class.getName(), use(coupons, unused, 2));
        assertEquals(ShoppingCartsActivity.class.getName(), use(coupons, unused, 3));

        coupons.findViewById(R.id.coupon_used_ll).performClick();
        StubApp.await(() -> couponList(coupons, 2).getAdapter() != null);
        assertEquals(1, couponList(coupons, 2).getAdapter().getItemCount());
    }

    static MemberPointListFragment pointList(MemberPointsActivity points, int type) {
        for (Fragment page : points.getSupportFragmentManager().getFragments()) {
            // The instanceof check skips the screen's other fragments before reading
            // points_list_type: 0 is the earned list and 1 the spent one.
            if (page instanceof MemberPointListFragment && page.getArguments().getInt("points_list_type") == type) {
                return (MemberPointListFragment) page;
            }
        }
        return null;
    }

    static int rows(MemberPointListFragment page) {
        ListView list = page.getView().findViewById(R.id.mmb_points_list_lv);
        // Zero until the list's adapter is set, so waits on the count can start before the first
        // load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void pointsShowTheTotalAndTheEarnAndSpendListsPagedByLoadMore() {
        login(MOBILE);
        MemberPointsActivity points = start(MemberPointsActivity.class);
        // The total is shown with two decimals. The first page of earned points holds 20 rows,
        // each shown signed, such as +10.00.
        StubApp.await(() -> text(points, R.id.mmb_points_account).equals("404.00"));
        MemberPointListFragment earned = pointList(points, 0);
        StubApp.await(() -> rows(earned) == 20);
        ListView list = earned.getView().findViewById(R.id.mmb_points_list_lv);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("+10.00", ((TextView) first.findViewById(R.id.point_count)).getText().toString());

        // Load more appends the last 2 rows, 22 in all. A further load more adds nothing, and the
        // list is not treated as empty.
        earned.onLoadmore(earned.getView().findViewById(R.id.mmb_points_list_refresh));
        StubApp.await(() -> rows(earned) == 22);
        earned.onLoadmore(earned.getView().findViewById(R.id.mmb_points_list_refresh));
        settle();
        assertEquals(22, rows(earned));
        assertTrue(!shown(points, R.id.empty_img));
        // reloadList starts again from the first page, and paging then works again, reaching 22.
        earned.reloadList();
        StubApp.await(() -> rows(earned) == 20);
        earned.onLoadmore(earned.getView().findViewById(R.id.mmb_points_list_refresh));
        StubApp.await(() -> rows(earned) == 22);

        // The spent tab loads its own list of 3 rows, and the header's right button shows the
        // points instruction dialog.
        points.findViewById(R.id.mmb_points_out).performClick();
        MemberPointListFragment spent = pointList(points, 1);
        StubApp.await(() -> rows(spent) == 3);
        points.findViewById(R.id.header_right_btn).performClick();
        assertTrue(dialog(InstructionDialog.class) != null);
    }

    static int requests(StubServer server, String path) {
        int n = 0;
        for (StubServer.Req req : server.requests) if (req.path.equals(path)) n++;
        return n;
    }

    @Test
    public void memberQrCodeIsDrawnAndRefreshedOnTapAndEachMinuteWithTheServersTime() {
        login(MOBILE);
        MemberQrActivity qr = start(MemberQrActivity.class);
        ImageView image = qr.findViewById(R.id.mq_img);
        // The first code is drawn without any server request, after a short idle of the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Drawable first = image.getDrawable();
        assertTrue(first instanceof BitmapDrawable);

        // The refresh tap makes one currentTime request and replaces the drawable with a new one.
        // The wait idles the looper between checks so that the drawing posted back can run.
        qr.findViewById(R.id.mq_refresh).performClick();
        StubApp.await(() -> requests(server, "/mapi/currentTime") == 1);
        StubApp.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return image.getDrawable() != first;
        });
        // A further 60 seconds of looper time brings the second currentTime request without any
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        StubApp.await(() -> requests(server, "/mapi/currentTime") == 2);
    }

    @Test
    public void memberCardAndCenterShowTheLevelsAndTheirRightsAndBuyShowsTheStoreDialog() {
        login(MOBILE);
        // The card screen gets the member's level as the mmb_level extra. Level 2 shows the
        // mmb_level_2_sd art, the card number and five rights in the grid.
        User.getInstance().setUserInfo(SRetrofit.get().execute(SRequestFactory.createPersonal().getUserInfo()).data);
        MemberCardActivity card = start(MemberCardActivity.class,
                new Intent(app, MemberCardActivity.class).putExtra("mmb_level", User.getInstance().getMemberLevel()));
        ImageView art = card.findViewById(R.id.mc_img);
        assertEquals(R.drawable.mmb_level_2_sd, shadowOf(art.getDrawable()).getCreatedFromResId());
        assertEquals(server.member("10001").get("cardNo").getAsString(), text(card, R.id.mc_card_no));
        assertEquals(5, ((GridView) card.findViewById(R.id.mmb_grid)).getAdapter().getCount());

        // Level 3 opens the centre on page 2, one less than the level, and the level 1 button
        // turns it to page 0.
        MemberCenterActivity center = start(MemberCenterActivity.class,
                new Intent(app, MemberCenterActivity.class).putExtra("mmb_level", 3));
        ViewPager pager = center.findViewById(R.id.mc_pager);
        assertEquals(2, pager.getCurrentItem());
        center.findViewById(R.id.mmb_level_1).performClick();
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        // the first page's view is dropped on the last page and made again on the way back
        center.findViewById(R.id.mmb_level_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        center.findViewById(R.id.mmb_level_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the view has been made again, the card frame holds exactly one child rather than
        // one per creation. Its buy button opens BuyCardDialog.
        for (Fragment page : center.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("mmb_level") == 1) {
                assertEquals(1, ((ViewGroup) page.getView().findViewById(R.id.mc_card_fl)).getChildCount());
                page.getView().findViewById(R.id.mc_buy_card).performClick();
            }
        }
        assertTrue(dialog(BuyCardDialog.class) != null);
    }

    @Test
    public void rightsPageFromTheFreeLevelToTheCardsAndExplainListsALevelsRights() {
        // Level 0 opens on the free level's page. Its action moves the pager to page 1, and the
        // level 2 button moves it to page 2.
        MemberRightsActivity rights = start(MemberRightsActivity.class,
                new Intent(app, MemberRightsActivity.class).putExtra("mmb_level", 0));
        ViewPager pager = rights.findViewById(R.id.mr_pager);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment free = rights.getSupportFragmentManager().getFragments().get(0);
        free.getView().findViewById(R.id.mmb_item_level_0).findViewById(R.id.mr_action).performClick();
        assertEquals(1, pager.getCurrentItem());
        rights.findViewById(R.id.mmb_level_2).performClick();
        assertEquals(2, pager.getCurrentItem());

        MemberExplainActivity explain = start(MemberExplainActivity.class,
                new Intent(app, MemberExplainActivity.class).putExtra("mmb_level", 2));
        ListView list = explain.findViewById(R.id.me_list);
        // five rights, the way to buy the card and the rules footer
        assertEquals(7, list.getAdapter().getCount());
        // The footer at position 6 opens the rules in WebViewActivity.
        list.getAdapter().getView(6, null, list).performClick();
        assertEquals(WebViewActivity.class.getName(), started(explain));
    }

    /** Taps the row of the message list and returns the screen it opened. */
    static String tap(MsgBoxActivity box, RecyclerView list, int position) {
        // Binds the row by hand with view type 0; its click then queues the message's target
        // screen.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, position);
        row.itemView.performClick();
        return started(box);
    }

    @Test
    public void messageBoxFromTheHomeIconMarksTappedMessagesReadAndTheBadgeFollows() {
        login(MOBILE);
        MainActivity main = start(MainActivity.class);
        // The unread pointer on the home message icon shows once the messages load. The loop then
        // empties main's started-intent queue, so the icon's tap is the next intent read.
        StubApp.await(() -> shown(main, R.id.iv_msg_pointer));
        while (started(main) != null) {
            // what the main screen started before
        }
        main.findViewById(R.id.iv_msg).performClick();
        MsgBoxActivity box = start(MsgBoxActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = ((RecySmartRefreshLayout) box.findViewById(R.id.msgbox_recy)).getRecyclerView();
        // There are three messages: the first opens the coupons and the second a product detail,
        // each of these taps sending one readMail.
        StubApp.await(() -> list.getAdapter().getItemCount() == 3);

        assertEquals(CouponActivity.class.getName(), tap(box, list, 0));
        assertEquals(ProductDetailNewActivity.class.getName(), tap(box, list, 1));
        StubApp.await(() -> requests(server, "/mapi/message/readMail") == 2);
        // The third tap sends no readMail, and afterwards every message on the stub has status 4.
        tap(box, list, 2);
        settle();
        assertEquals(2, requests(server, "/mapi/message/readMail"));
        for (JsonElement message : server.data.getAsJsonObject("accountProfiles").getAsJsonObject("10001").getAsJsonArray("messages")) {
            assertEquals(4, message.getAsJsonObject().get("status").getAsInt());
        }
        // Closing the box returns to the main screen, and its pointer then hides.
        closeScreen(box);
        StubApp.await(() -> !shown(main, R.id.iv_msg_pointer));
    }
}
