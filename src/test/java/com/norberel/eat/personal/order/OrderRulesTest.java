/*
 * Checks the rules behind the order actions at three levels: the list adapter fed hand-made
 * orders, the detail screen for seeded orders of each status, and OrderPermissions with a config
 * group. The adapter test records every listener call to see which one a row's action reaches. The
 * detail test reads the five bottom buttons in a fixed order through buttons() and follows what a
 * tap starts. The permissions test shows that a config switch set to off hides an action the
 * order's flags allow.
 */
package com.norberel.eat.personal.order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norberel.eat.R;
import com.norberel.eat.global.config.ConfigGroup;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.personal.domain.InvoiceFillParams;
import com.norberel.eat.personal.domain.OutOrderList;
import com.norberel.eat.personal.invoice.fill.InvoiceFillActivity;
import com.norberel.eat.personal.order.detail.OrderDetailActivity;
import com.norberel.eat.personal.order.dialog.RefundListDialog;
import com.norberel.eat.personal.order.list.OrderListAdapter;
import com.norberel.eat.personal.reverse.fill.ReverseFillActivity;
import com.norberel.eat.personal.reverse.service.ReverseServiceActivity;
import com.norberel.stubserver.StubApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the order jobs rest on: a row's action, the detail's actions and their config switches. */
public class OrderRulesTest extends OrderTestBase {

    @Test
    public void aListRowOffersPayOrConfirmByItsFlagsAndNeverTheInvoiceOrCancel() {
        // A plain activity that has been set up hosts the adapter, so no screen of the app is
        // needed.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // Each listener call is recorded as text, so the final list shows which actions the rows
        // reached and with what ids and positions.
        OrderListAdapter adapter = new OrderListAdapter(host, new OrderListAdapter.OrderActionListener() {
            public void onDetail(long orderId) { calls.add("detail " + orderId); }
            public void onCancel(long orderId) { calls.add("cancel " + orderId); }
            public void onPay(OutOrderList.OrderInfo order) { calls.add("pay " + order.getOrderId()); }
            public void onInvoiceApply(OutOrderList.OrderInfo order) { calls.add("invoice " + order.getOrderId()); }
            public void onConfirmReceipt(long orderId, int position) { calls.add("confirm " + orderId + " at " + position); }
        });
        // Order 1 may both pay and confirm, order 2 may only confirm, and order 3 may invoice and
        // cancel.
        List<OutOrderList.OrderInfo> orders = new Gson().fromJson("[{orderId:1,payment:true,confirmReceipt:true},"
                + "{orderId:2,confirmReceipt:true},{orderId:3,isSupplymentInvoice:true,cancel:true}]",
                new TypeToken<List<OutOrderList.OrderInfo>>() {}.getType());
        adapter.setOrderList(orders);
        String[] actions = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each row gets its own holder, with a new FrameLayout as parent and view type 0, and
            // is then bound to position i.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host), 0);
            adapter.onBindViewHolder(row, i);
            TextView action = row.itemView.findViewById(R.id.ol_do_action);
            // A hidden action is recorded as null.
            actions[i] = action.getVisibility() == View.VISIBLE ? action.getText().toString() : null;
            assertEquals(View.GONE, row.itemView.findViewById(R.id.ol_do_action_op).getVisibility());
            // The action is clicked even when hidden, and for order 3 that click must reach no
            // listener.
            action.performClick();
        }
        // Pay wins over confirm for order 1, while order 3's invoice and cancel flags show
        // nothing. The confirm call reports position 1, the row it sits at.
        assertArrayEquals(new String[] {"去支付", "确认收货", null}, actions);
        assertEquals(Arrays.asList("pay 1", "confirm 2 at 1"), calls);
    }

    /**
     * Starts the detail of an order and returns once the status text reads the expected status,
     * that is once the order has loaded.
     */
    private OrderDetailActivity detail(long orderId, String status) {
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class)
                .putExtra(StartModules.K_ORDERDETAIL_PARAMS_ID, orderId));
        StubApp.await(() -> status.equals(text(detail.getWindow().getDecorView(), R.id.orderdetail_status_text)));
        return detail;
    }

    /**
     * Returns the visibility of the bottom buttons in a fixed order: pay, cancel, confirm receipt,
     * after-sales, invoice.
     */
    private static boolean[] buttons(Activity screen) {
        View root = screen.getWindow().getDecorView();
        return new boolean[] {shown(root, R.id.orderdetail_bottom_gopay), shown(root, R.id.orderdetail_bottom_cancel),
                shown(root, R.id.orderdetail_bottom_confirmtake), shown(root, R.id.orderdetail_bottom_service),
                shown(root, R.id.orderdetail_bottom_invoice)};
    }

    @Test
    public void detailOffersTheActionsOfTheOrdersStateAndAfterSalesStartsOrListsTheApplications() {
        // to pay: pay and cancel, which goes straight to the reasons as nothing was paid
        Activity screen = detail(30001, "待付款");
        assertArrayEquals(new boolean[] {true, true, false, false, false}, buttons(screen));
        screen.findViewById(R.id.orderdetail_bottom_cancel).performClick();
        // Nothing was paid, so cancel skips the refund list and shows the reasons popup.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RefundListDialog);
        assertTrue(popup().isShowing());

        // to receive: confirm, invoice and after-sales, which opens the form as the order has no application
        screen = detail(30003, "待收货");
        assertArrayEquals(new boolean[] {false, false, true, true, true}, buttons(screen));
        screen.findViewById(R.id.orderdetail_bottom_service).performClick();
        // With no application yet, after-sales starts the application form with the order id under
        // the revers_fill_orderId key.
        Intent fill = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReverseFillActivity.class.getName(), fill.getComponent().getClassName());
        assertEquals(30003L, fill.getLongExtra("revers_fill_orderId", 0));

        // done, invoiced, with a cancelled application: after-sales opens the order's applications
        screen = detail(30006, "已完成");
        // 30006 is finished and invoiced, so only after-sales stays. Because it already has an
        // application, the tap opens the list of applications.
        assertArrayEquals(new boolean[] {false, false, false, true, false}, buttons(screen));
        screen.findViewById(R.id.orderdetail_bottom_service).performClick();
        assertEquals(ReverseServiceActivity.class.getName(), startedName(screen));

        // done and paid without an invoice: apply for one
        screen = detail(30004, "已完成");
        assertTrue(shown(screen.getWindow().getDecorView(), R.id.orderdetail_bottom_invoice));
        screen.findViewById(R.id.orderdetail_bottom_invoice).performClick();
        // The invoice button starts the fill form with params for 30004.
        Intent invoice = shadowOf(screen).getNextStartedActivity();
        assertEquals(InvoiceFillActivity.class.getName(), invoice.getComponent().getClassName());
        assertEquals(30004L, ((InvoiceFillParams) invoice.getSerializableExtra("invoice_fill_params")).orderId);
    }

    @Test
    public void aConfigSwitchedOffHidesAnActionTheOrderAllows() {
        OrderPermissions permissions = new OrderPermissions();
        permissions.cancelEnabled = true;
        permissions.refundEnabled = true;
        // With no config group set, the flags alone decide.
        assertTrue(permissions.canCancel());
        permissions.configGroup = new ConfigGroup();
        // The key 'cancel' set to '0' turns cancel off although its flag is on. The key 'refund'
        // set to '1' leaves refund on.
        permissions.configGroup.setConfigListStr("[{key:'cancel',value:'0'},{key:'refund',value:'1'}]");
        assertFalse(permissions.canCancel());
        assertTrue(permissions.canRefund());
        // Pay stays off because its flag was never set.
        assertFalse(permissions.canPay());
    }
}
