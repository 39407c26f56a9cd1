/*
 * Runs the order jobs end to end on the app's screens against the stub server's seeded orders. It
 * covers confirming and paying from the list reached through the personal tab, cancelling a paid
 * order from the detail, buying a finished order again, and the status track. Each test starts a
 * screen, waits with StubApp.await for loaded data and clicks through. It then checks started
 * intents through Robolectric shadows and the server's stored orders through order(). Started
 * intents are read off a queue, so each check takes the next one, and the queue must hold only
 * what the step under test started.
 */
package com.norberel.eat.personal.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;
import com.norberel.eat.MainActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.event.StoreChangedEvent;
import com.norberel.eat.global.gotoo.InOrderTrackParams;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.order.detail.OrderDetailActivity;
import com.norberel.eat.personal.order.dialog.RefundListDialog;
import com.norberel.eat.personal.order.list.OrderListActivity;
import com.norberel.eat.personal.order.track.OrderTrackActivity;
import com.norberel.eat.store.pay.PayCenterActivity;
import com.norberel.eat.store.shopcart.ShoppingCartsActivity;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/** The order jobs, each from where the app starts it, against the server's seeded orders of member 10001. */
public class OrderJobsTest extends OrderTestBase {

    @Test
    public void personalTabOpensTheListAtItsStatusWhoseRowsConfirmPayAndOpenTheDetail() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.tab_personal).performClick();
        StubApp.await(() -> shown(main.getWindow().getDecorView(), R.id.user_order_unrecv));
        // Each startedName call takes one started intent off the queue. Looping until it returns
        // null empties what the main screen started before, so next() below sees the list.
        while (startedName(main) != null) {
            // what the main screen started before
        }
        main.findViewById(R.id.user_order_unrecv).performClick();
        OrderListActivity list = next(main, OrderListActivity.class);

        // to receive: 30003, whose one action confirms the receipt; the confirmed order leaves the page
        StubApp.await(() -> rows(page(list, 2)).size() == 1);
        View row = rows(page(list, 2)).get(0);
        assertEquals("确认收货", text(row, R.id.ol_do_action));
        row.findViewById(R.id.ol_do_action).performClick();
        // The confirm reaches the server, which gives 30003 status 3, and the list then drops the
        // row.
        StubApp.await(() -> order(30003).get("status").getAsInt() == 3);
        StubApp.await(() -> rows(page(list, 2)).isEmpty());

        // to pay: 30001 pays in the pay center; a tap on the row opens its detail
        list.findViewById(R.id.order_list_unpay).performClick();
        // The unpaid tab shows page 0 with the single order 30001.
        StubApp.await(() -> rows(page(list, 0)).size() == 1);
        row = rows(page(list, 0)).get(0);
        assertEquals("去支付", text(row, R.id.ol_do_action));
        row.findViewById(R.id.ol_do_action).performClick();
        // The pay action starts the pay center.
        assertEquals(PayCenterActivity.class.getName(), startedName(list));
        row.findViewById(R.id.ol_to_detail).performClick();
        // Tapping the row itself starts the detail with 30001 as its id extra.
        assertEquals(30001L, shadowOf(list).getNextStartedActivity().getLongExtra(StartModules.K_ORDERDETAIL_PARAMS_ID, 0));
    }

    @Test
    public void detailCancelsAPaidOrderAfterTheRefundListAndTheChosenReason() {
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class)
                .putExtra(StartModules.K_ORDERDETAIL_PARAMS_ID, 30002L));
        View root = detail.getWindow().getDecorView();
        // Waits until the detail has loaded and shows its status text.
        StubApp.await(() -> "待发货".equals(text(root, R.id.orderdetail_status_text)));
        // The total count 4 is taken over all items, while one product row shows its own quantity
        // of 3.
        assertEquals("共4件商品", text(root, R.id.orderdetail_count));
        assertEquals("x 3", text(root, R.id.order_product_num));
        assertTrue(shown(root, R.id.orderdetail_bottom_cancel));
        // the phone menu: customer service (the courier only once the order is on its way)
        detail.findViewById(R.id.header_right_btn).performClick();
        // Only the first menu option, customer service, is shown for this order.
        assertTrue(shown(root, R.id.bottom_option_btn1) && !shown(root, R.id.bottom_option_btn2));
        detail.findViewById(R.id.bottom_option_btn1).performClick();
        // Confirming the call dialog starts the dial intent with the service number.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbtn).performClick();
        assertEquals("tel:400-800-0000", shadowOf(detail).getNextStartedActivity().getDataString());

        detail.findViewById(R.id.orderdetail_bottom_cancel).performClick();
        RefundListDialog refunds = (RefundListDialog) ShadowDialog.getLatestDialog();
        // The refund dialog shows the server's first payment amount with the yuan sign in front.
        assertEquals("¥" + order(30002).get("payments").getAsJsonArray().get(0).getAsJsonObject().get("paymentAmount").getAsString(),
                text(refunds.getWindow().getDecorView(), R.id.dialog_order_refundlist_realpayprice));
        // Confirming the refund list opens the reasons popup. Submitting it sends the cancel,
        // after which the server gives the order status 4.
        refunds.confirmButton.performClick();
        popup().getContentView().findViewById(R.id.choose_single_submit).performClick();
        StubApp.await(() -> order(30002).get("status").getAsInt() == 4);
        List<JsonElement> reasons = server.data.getAsJsonObject("commerce").getAsJsonArray("cancelReasons").asList();
        // cancelType is a 1-based index into the server's cancelReasons. A cancelType of 1 picks
        // reasons.get(0), whose value must equal the order's stored cancelReason.
        assertEquals(reasons.get(Integer.parseInt(server.lastRequest("/mapi/order/cancel").q("cancelType")) - 1)
                .getAsJsonObject().get("value").getAsString(), order(30002).get("cancelReason").getAsString());
        StubApp.await(() -> "已取消".equals(text(root, R.id.orderdetail_status_text)));

        // the status opens the track of the order
        detail.findViewById(R.id.orderdetail_status_text).performClick();
        // Tapping the status starts the track screen with this order's id in its params.
        Intent track = shadowOf(detail).getNextStartedActivity();
        assertEquals(30002L, (long) ((InOrderTrackParams) track.getSerializableExtra(StartModules.K_ORDERTRACE_ENTRY)).orderId);
    }

    @Test
    @Config(qualifiers = "w360dp-h1280dp-xhdpi")
    public void finishedOrdersBuyAgainPutsItsProductsIntoTheCartAndOpensIt() {
        // A store is selected and the change is posted before the detail starts, so buy again runs
        // with store 101 chosen.
        StoreSelection.getInstance().storeId = 101;
        StoreSelection.getInstance().storeSelected = true;
        EventBus.getDefault().post(new StoreChangedEvent());
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class)
                .putExtra(StartModules.K_ORDERDETAIL_PARAMS_ID, 30008L));
        View root = detail.getWindow().getDecorView();
        StubApp.await(() -> shown(root, R.id.orderdetail_bottom_againbuy));
        detail.findViewById(R.id.orderdetail_bottom_againbuy).performClick();
        // Buy again starts the cart only after its request returns, so the test waits for the
        // started intent before next() takes it.
        StubApp.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ShoppingCartsActivity cart = next(detail, ShoppingCartsActivity.class);

        // 巧克力奶油蛋糕 x1 and 卡布奇诺 x2, as ordered
        List<StubServer.CartItem> inCart = server.lastRequest("/mapi/cart/items").session.cart;
        // Each item is rendered as productId x count, in cart order.
        assertEquals(List.of("1003 x1", "3003 x2"), inCart.stream().map(i -> i.productId + " x" + i.count).collect(Collectors.toList()));
        // The cart screen shows both products once it has loaded.
        StubApp.await(() -> find(cart.getWindow().getDecorView(), "卡布奇诺") != null);
        assertTrue(find(cart.getWindow().getDecorView(), "巧克力奶油蛋糕") != null);
    }

    @Test
    public void trackShowsTheOrdersStatusFlowNewestFirst() {
        InOrderTrackParams params = new InOrderTrackParams();
        params.orderId = 30003L;
        OrderTrackActivity track = start(OrderTrackActivity.class, new Intent(app, OrderTrackActivity.class)
                .putExtra(StartModules.K_ORDERTRACE_ENTRY, params));
        RecyclerView timeline = track.findViewById(R.id.order_track_recycler);
        // The timeline lists three status steps once it has loaded.
        StubApp.await(() -> rows(timeline).size() == 3);
        assertEquals("订单编号：3000 3", text(track.getWindow().getDecorView(), R.id.order_track_num));
        assertEquals("订单状态：待收货", text(track.getWindow().getDecorView(), R.id.order_track_state));
        // The steps run newest first: row 0 is the latest step and row 2 is the order's
        // submission.
        assertEquals("骑手已取货，正在配送", text(rows(timeline).get(0), R.id.track_item_info));
        assertEquals("订单已提交", text(rows(timeline).get(2), R.id.track_item_info));
    }
}
