/*
 * Checks the after-sales rules one at a time: the refund the fill screen shows for a choice of
 * items, way back and reason, the action buttons a record's status offers, and the texts of the
 * status codes. The fill helper opens the fill screen for an order and picks the service and
 * reason on wheel popups through choose. awaitShown waits until a price view is both visible and
 * shows the expected text, because the prices are recomputed after each choice. The adapter test
 * binds ReverseListAdapter rows directly on a bare activity, without a list screen.
 */
package com.norberel.eat.personal.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norberel.eat.R;
import com.norberel.eat.personal.domain.OutReverseRecordList;
import com.norberel.eat.personal.order.OrderTestBase;
import com.norberel.eat.personal.reverse.fill.ReverseFillActivity;
import com.norberel.eat.personal.reverse.list.ReverseListAdapter;
import com.norberel.eat.widget.wheel.WheelView;
import com.norberel.stubserver.StubApp;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules of the after-sales jobs: the refund shown for a choice, a record's actions, the status texts. */
public class ReverseRulesTest extends OrderTestBase {

    /**
     * Unlike the jobs test's choose, this one does not assert that the popup is showing.
     */
    private static void choose(int wheel, int confirm, int index) {
        PopupWindow popup = popup();
        ((WheelView) popup.getContentView().findViewById(wheel)).setCurrentItem(index);
        popup.getContentView().findViewById(confirm).performClick();
    }

    /**
     * Waits for the single item row before choosing, then picks service and reason by wheel index,
     * service first as in the jobs test.
     */
    private ReverseFillActivity fill(long orderId, int service, int reason) {
        ReverseFillActivity fill = start(ReverseFillActivity.class, new Intent(app, ReverseFillActivity.class)
                .putExtra("revers_fill_orderId", orderId));
        StubApp.await(() -> rows(fill.findViewById(R.id.rf_order_recy)).size() == 1);
        fill.findViewById(R.id.rf_reverse_service).performClick();
        choose(R.id.rf_reverse_wheel, R.id.rf_reverse_confirm, service);
        fill.findViewById(R.id.rf_reverse_select).performClick();
        choose(R.id.rf_reverse_wheel, R.id.rf_reverse_confirm, reason);
        return fill;
    }

    private static void awaitShown(Activity screen, int id, String text) {
        // Needs both conditions: a price view can still hold an old text, or be hidden, right
        // after a choice.
        StubApp.await(() -> shown(screen.getWindow().getDecorView(), id) && text.equals(text(screen.getWindow().getDecorView(), id)));
    }

    @Test
    public void theRefundShownFollowsTheItemsTheWayBackAndWhoseFaultItIs() {
        // 30006: 2 x 18.00 less 10% off, 6.00 delivery, 38.40 paid
        // 退货 without a reason: a pickup at home costs 6.00 off the refund, a return to the store nothing
        ReverseFillActivity fill = fill(30006, 0, 0);
        View item = rows(fill.findViewById(R.id.rf_order_recy)).get(0);
        item.findViewById(R.id.rf_checkbox).performClick();
        fill.findViewById(R.id.rf_refund_select).performClick();
        choose(R.id.rf_refund_wheel, R.id.rf_refund_confirm, 0);
        awaitShown(fill, R.id.rf_price_reverse, "¥10.20");
        assertEquals("¥16.20", text(fill.getWindow().getDecorView(), R.id.rf_price_total));
        assertEquals("-¥6.00", text(fill.getWindow().getDecorView(), R.id.rf_price_expressfee));
        fill.findViewById(R.id.rf_refund_select).performClick();
        // Way index 1, the return to the store, costs nothing, so neither the fee line nor the
        // reduced refund line is shown.
        choose(R.id.rf_refund_wheel, R.id.rf_refund_confirm, 1);
        awaitShown(fill, R.id.rf_price_total, "¥16.20");
        assertFalse(shown(fill.getWindow().getDecorView(), R.id.rf_price_expressfee));
        assertFalse(shown(fill.getWindow().getDecorView(), R.id.rf_price_reverse));
        // both loaves: still no delivery charge back, as nothing was wrong with them
        rows(fill.findViewById(R.id.rf_order_recy)).get(0).findViewById(R.id.rf_add).performClick();
        awaitShown(fill, R.id.rf_price_total, "¥32.40");

        // 退款 for goods never received, all of them: the delivery charge comes back too
        fill = fill(30006, 2, 0);
        fill.findViewById(R.id.rf_order_check_all).performClick();
        awaitShown(fill, R.id.rf_price_total, "¥38.40");
        fill.findViewById(R.id.rf_price_total_title).performClick();
        View breakdown = popup().getContentView();
        assertTrue(breakdown.findViewById(R.id.rf_totalprice_fee_ll).getVisibility() == View.VISIBLE);
        assertEquals("+¥6.00", ((TextView) breakdown.findViewById(R.id.rf_totalprice_fee)).getText().toString());
        assertEquals("+¥38.40", ((TextView) breakdown.findViewById(R.id.rf_real_price)).getText().toString());
    }

    @Test
    public void aRecordOffersTheActionsOfItsStatus() {
        // A plain activity is enough as host, since rows are created and bound by hand rather than
        // through a RecyclerView.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReverseListAdapter adapter = new ReverseListAdapter();
        // Set before binding; in the expected string the retry letter R shows up only for the -100
        // record.
        adapter.retryEnabled = true;
        // Gson's fromJson reads leniently, so the unquoted keys parse; the seven records give the
        // seven groups of the expected string.
        adapter.setRecords(new Gson().fromJson("{reverseList:[{reverseStatus:0},{reverseStatus:-100},{reverseStatus:600},"
                + "{reverseStatus:700},{reverseStatus:-301},{reverseStatus:1100,isCanRefund:true,"
                + "reverseProductInfo:{count:1,totalPrice:'9.90'}},{reverseStatus:800,isCanRefund:true,reverseProductInfo:{count:1}}]}",
                OutReverseRecordList.class).reverseList);
        // Button b is written as the letter at b in "CRKD" when visible and '-' when hidden; the
        // refund title's text follows when it shows.
        int[] buttons = {R.id.servie_item_cancel_apply, R.id.servie_item_retry_apply, R.id.servie_item_confirm, R.id.servie_item_delete_apply};
        StringBuilder offered = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is made for every position, with a FrameLayout of the host as parent
            // and view type 0, so no state carries over between rows.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host), 0);
            adapter.onBindViewHolder(row, i);
            offered.append(' ');
            for (int b = 0; b < buttons.length; b++) {
                offered.append(row.itemView.findViewById(buttons[b]).getVisibility() == View.VISIBLE ? "CRKD".charAt(b) : '-');
            }
            TextView refund = row.itemView.findViewById(R.id.service_item_refund_title);
            offered.append(refund.getVisibility() == View.VISIBLE ? refund.getText() : "");
        }
        // Traced: 0 cancel, -100 retry, 600 and 700 confirm, -301 delete; 1100 refundable with a
        // total shows 已退款, and 800 refundable shows the rf_recost text.
        assertEquals(" C--- -R-- --K- --K- ---D ----已退款 ----" + host.getString(R.string.rf_recost), offered.toString());
    }

    @Test
    public void statusCodesReadAsTheirTexts() {
        // 900 has no text, which yields the empty field before the final bar.
        int[] codes = {0, 100, -100, 200, 300, 400, 500, 600, 700, 800, 1100, 1200, -300, -301, 900};
        StringBuilder texts = new StringBuilder();
        for (int code : codes) {
            texts.append(ReverseStatusText.getStatusText(code)).append('|');
        }
        assertEquals("待审核|审核通过|审核不通过|取货中|已取货|拣货中|待配送|配送中|已送达|确认收货|已退款|申请单完成|取消|缺货取消||",
                texts.toString());
    }
}
