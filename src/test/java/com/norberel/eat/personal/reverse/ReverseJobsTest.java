/*
 * Drives the after-sales screens against the stub server's seeded orders and applications, one job
 * per test. Each test starts a screen with its intent extra, taps views, and waits with
 * StubApp.await until rows, dialogs or server records change. It then checks the server's records
 * through reverse and order, and the intents the screen started. The list and records helpers find
 * a page's refresh list inside the activity's fragments, and question and confirmDialog find and
 * accept the open two-button dialog. The server, app and screen helpers come from OrderTestBase
 * and are shared by all tests.
 */
package com.norberel.eat.personal.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.InOrderTrackParams;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.personal.order.OrderTestBase;
import com.norberel.eat.personal.reverse.detail.ReverseDetailActivity;
import com.norberel.eat.personal.reverse.dialog.RefundDialog;
import com.norberel.eat.personal.reverse.fill.ReverseFillActivity;
import com.norberel.eat.personal.reverse.list.ReverseListActivity;
import com.norberel.eat.personal.reverse.service.ReverseServiceActivity;
import com.norberel.eat.personal.reverse.track.ReverseTrackActivity;
import com.norberel.eat.widget.smartrefresh.RecySmartRefreshLayout;
import com.norberel.eat.widget.dialog.TwoButtonDialog;
import com.norberel.eat.widget.wheel.WheelView;
import com.norberel.stubserver.StubApp;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The after-sales jobs, each from where the app starts it, on the server's seeded orders and applications. */
public class ReverseJobsTest extends OrderTestBase {

    /** The list of the page of the screen: the orders (statusType 6) or the applications. */
    private static RecyclerView list(Activity screen, int id) {
        // The lists live in fragment pages, so each fragment's view is searched; fragments without
        // a view are skipped, and the first one holding the id wins.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            View found = f.getView() == null ? null : f.getView().findViewById(id);
            if (found != null) {
                // The id must belong to a RecySmartRefreshLayout; any other view with it would
                // throw ClassCastException here.
                return ((RecySmartRefreshLayout) found).getRecyclerView();
            }
        }
        // Failing with an AssertionError makes a missing page fail the test at once, instead of
        // returning null into a later wait.
        throw new AssertionError("no list");
    }

    /** The application rows (without the header of one order's list). */
    private static List<View> records(Activity screen) {
        List<View> rows = new ArrayList<>();
        // Only rows with the item layout's id count, so the header row of one order's list is
        // dropped and index 0 is always the first application.
        for (View row : rows(list(screen, R.id.service_swiperefresh))) {
            if (row.getId() == R.id.service_item_layout) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static TwoButtonDialog question() {
        // The shown-dialogs list also keeps dialogs that were dismissed since, so isShowing picks
        // one still open; the first open match is returned.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof TwoButtonDialog && shown.isShowing()) {
                return (TwoButtonDialog) shown;
            }
        }
        return null;
    }

    private static void confirmDialog() {
        // The dialog can appear only after a request or a looper pass, so the wait comes first;
        // question() is called again and returns the same open dialog.
        StubApp.await(() -> question() != null);
        question().findViewById(R.id.dialog_rightbtn).performClick();
    }

    @Test
    public void afterSalesListsReturnableOrdersAndApplicationsThatCancelConfirmDeleteAndOpen() {
        // Extra 0 opens the orders page; the fill screen passes 1 after an application, and the
        // list screen opens on its applications then.
        ReverseListActivity screen = start(ReverseListActivity.class, new Intent(app, ReverseListActivity.class)
                .putExtra(StartModules.K_REVERSE_LIST, 0));
        // 30002, 30003 and 30006 (whose application was cancelled) can be returned, newest first
        StubApp.await(() -> rows(list(screen, R.id.order_list_recy)).size() == 3);
        List<View> orders = rows(list(screen, R.id.order_list_recy));
        // The second order's action opens the fill screen, while the third, whose application was
        // cancelled, goes to its service screen instead.
        orders.get(1).findViewById(R.id.ol_do_action).performClick();
        assertEquals(ReverseFillActivity.class.getName(), startedName(screen));
        orders.get(2).findViewById(R.id.ol_do_action).performClick();
        assertEquals(ReverseServiceActivity.class.getName(), startedName(screen));

        // Switches to the applications page; the four records must come in the status order
        // asserted below.
        screen.findViewById(R.id.reverse_applyrecords).performClick();
        StubApp.await(() -> records(screen).size() == 4);
        String[] statuses = new String[4];
        for (int i = 0; i < 4; i++) {
            statuses[i] = text(records(screen).get(i), R.id.service_item_status);
        }
        assertEquals("[待审核, 已送达, 取消, 申请单完成]", Arrays.toString(statuses));
        // Cancelling the pending record and accepting the dialog sets 40002 to -300, which
        // ReverseStatusText reads as 取消.
        records(screen).get(0).findViewById(R.id.servie_item_cancel_apply).performClick();
        confirmDialog();
        StubApp.await(() -> reverse(40002).get("status").getAsInt() == -300);
        // The confirm button of the delivered record can show after the cancel's reload, so the
        // tap waits for it; the tap sets 40003 to 800 (确认收货) and the button goes.
        StubApp.await(() -> shown(records(screen).get(1), R.id.servie_item_confirm));
        records(screen).get(1).findViewById(R.id.servie_item_confirm).performClick();
        StubApp.await(() -> reverse(40003).get("status").getAsInt() == 800);
        StubApp.await(() -> !shown(records(screen).get(1), R.id.servie_item_confirm));
        // Deleting the cancelled record removes 40004 from the server, so the list shrinks from 4
        // to 3.
        records(screen).get(2).findViewById(R.id.servie_item_delete_apply).performClick();
        confirmDialog();
        StubApp.await(() -> records(screen).size() == 3);
        assertNull(reverse(40004));
        // Reads started screens until none is left, so the intent read after the tap below is the
        // one that tap starts and not an earlier tap's.
        while (startedName(screen) != null) {
            // what the list started before
        }
        // After the deletion the finished record 40001 has moved to index 2, and its tap opens its
        // detail with that id.
        records(screen).get(2).performClick();
        assertEquals(40001L, shadowOf(screen).getNextStartedActivity().getLongExtra(StartModules.K_REVERSE_DETAIL, 0));
    }

    @Test
    public void deletingTheLastApplicationShowsTheEmptyList() {
        // Keeps only 40004 among the seeded applications, so deleting it leaves the list empty.
        server.array("reverses").asList().removeIf(r -> r.getAsJsonObject().get("reverseId").getAsLong() != 40004);
        ReverseListActivity screen = start(ReverseListActivity.class, new Intent(app, ReverseListActivity.class)
                .putExtra(StartModules.K_REVERSE_LIST, 0));
        screen.findViewById(R.id.reverse_applyrecords).performClick();
        StubApp.await(() -> records(screen).size() == 1);
        records(screen).get(0).findViewById(R.id.servie_item_delete_apply).performClick();
        confirmDialog();
        StubApp.await(() -> reverse(40004) == null);
        // The empty list shows through the error layout, not through an empty list view.
        StubApp.await(() -> shown(screen.getWindow().getDecorView(), R.id.service_errorlayout));
    }

    @Test
    public void oneOrdersApplicationsStartARequestOnlyWhenNoneIsActive() {
        // 30008 still has an active application, so starting a request only shows the tip toast
        // and opens no screen.
        ReverseServiceActivity busy = start(ReverseServiceActivity.class, new Intent(app, ReverseServiceActivity.class)
                .putExtra(StartModules.K_REVERSE_SERVICE, 30008L));
        StubApp.await(() -> records(busy).size() == 2);
        busy.findViewById(R.id.service_start_request).performClick();
        assertEquals(app.getString(R.string.apply_records_tips), ShadowToast.getTextOfLatestToast());
        assertNull(startedName(busy));

        ReverseServiceActivity closed = start(ReverseServiceActivity.class, new Intent(app, ReverseServiceActivity.class)
                .putExtra(StartModules.K_REVERSE_SERVICE, 30006L));
        // 30006 has just one application, and it is cancelled, so a new request opens the fill
        // screen with the order id under "revers_fill_orderId".
        StubApp.await(() -> records(closed).size() == 1);
        closed.findViewById(R.id.service_start_request).performClick();
        assertEquals(30006L, shadowOf(closed).getNextStartedActivity().getLongExtra("revers_fill_orderId", 0));
    }

    /** Picks the item of the showing wheel popup and confirms it. */
    private static void choose(int wheel, int confirm, int index) {
        // The assertion fails the test here if the tap before the call opened no popup, rather
        // than later on a null view.
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        ((WheelView) popup.getContentView().findViewById(wheel)).setCurrentItem(index);
        popup.getContentView().findViewById(confirm).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReturnWithAPhotoIsAppliedAfterTheReceiptIsConfirmedAndListed() throws Exception {
        ReverseFillActivity fill = start(ReverseFillActivity.class, new Intent(app, ReverseFillActivity.class)
                .putExtra("revers_fill_orderId", 30003L));
        RecyclerView items = fill.findViewById(R.id.rf_order_recy);
        StubApp.await(() -> rows(items).size() == 1);

        // 退货 for 质量问题, which asks for a photo
        fill.findViewById(R.id.rf_reverse_service).performClick();
        // Wheel index 0 picks 退货 and index 4 picks 质量问题, as the label check shows; these indexes
        // reappear as reverseType 0 and refundReason 4 in the saved record.
        choose(R.id.rf_reverse_wheel, R.id.rf_reverse_confirm, 0);
        fill.findViewById(R.id.rf_reverse_select).performClick();
        choose(R.id.rf_reverse_wheel, R.id.rf_reverse_confirm, 4);
        assertEquals("质量问题", text(fill.getWindow().getDecorView(), R.id.rf_reverse_select));

        // a photo from the gallery, uploaded
        File jpg = new File(app.getCacheDir(), "broken.jpg");
        // A real 40 x 30 JPEG is written so that the gallery result points to a file that can be
        // read and uploaded.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        // Reports external storage as mounted before the photo popup's album choice is used.
        ShadowEnvironment.setExternalStorageState("mounted");
        RecyclerView photos = fill.findViewById(R.id.rf_img_recy);
        // The tapped slot is always the last row, index n - 2: for n = 2 it is row 0 of one, for n
        // = 3 row 1 of two; each picked photo adds a row, so the grid reaches n rows.
        for (int n = 2; n <= 3; n++) {
            rows(photos).get(n - 2).findViewById(R.id.rf_photo_img).performClick();
            popup().getContentView().findViewById(R.id.rf_photo_album).performClick();
            Intent pick = shadowOf(fill).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The pick is answered with RESULT_OK and a file Uri, as a gallery would.
            shadowOf(fill).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
            int shown = n;
            StubApp.await(() -> rows(photos).size() == shown);
        }
        // one of them taken away again
        rows(photos).get(0).findViewById(R.id.rf_photo_rm).performClick();
        StubApp.await(() -> rows(photos).size() == 2);

        // the item, then the way back: picked up at home
        rows(items).get(0).findViewById(R.id.rf_checkbox).performClick();
        // Refund-way index 0 is the pickup at home; it makes the express layout visible and the
        // refund ¥158.00 once the item is checked.
        fill.findViewById(R.id.rf_refund_select).performClick();
        choose(R.id.rf_refund_wheel, R.id.rf_refund_confirm, 0);
        StubApp.await(() -> "¥158.00".equals(text(fill.getWindow().getDecorView(), R.id.rf_price_reverse)));
        assertTrue(shown(fill.getWindow().getDecorView(), R.id.rf_refund_express_ll));

        // the order is still on its way: the app asks whether it arrived, confirms it and applies again
        fill.findViewById(R.id.rf_apply).performClick();
        confirmDialog();
        StubApp.await(() -> fill.isFinishing());
        assertEquals(3, order(30003).get("status").getAsInt());
        // The new application is taken as the last element of the server's array.
        JsonObject saved = server.array("reverses").get(server.array("reverses").size() - 1).getAsJsonObject();
        assertEquals(30003L, saved.get("orderId").getAsLong());
        // JsonElement.toString prints the numbers as stored, so the four values compare as one
        // string: service 0, reason 4, refund way 0, one image.
        assertEquals("[0, 4, 0, 1]", "[" + saved.get("reverseType") + ", " + saved.get("refundReason") + ", "
                + saved.get("refundMode") + ", " + saved.get("images") + "]");
        Intent next = shadowOf(fill).getNextStartedActivity();
        assertEquals(ReverseListActivity.class.getName(), next.getComponent().getClassName());
        // The fill screen hands on to the list with extra 1, the page of applications.
        assertEquals(1, next.getIntExtra(StartModules.K_REVERSE_LIST, 0));
    }

    @Test
    public void detailConfirmsTheDeliveredGoodsAndItsStatusOpensTheTrack() {
        // 40003 is a delivered exchange: it shows no money block and offers the confirm-take
        // button.
        ReverseDetailActivity detail = start(ReverseDetailActivity.class, new Intent(app, ReverseDetailActivity.class)
                .putExtra(StartModules.K_REVERSE_DETAIL, 40003L));
        View root = detail.getWindow().getDecorView();
        StubApp.await(() -> "已送达".equals(text(root, R.id.reverse_detail_status_text)));
        assertEquals("服务类型：换货", text(root, R.id.reverse_detail_servicetype));
        assertTrue(!shown(root, R.id.reverseorder_detail_moneyinfo_layout));
        // Confirming sets the server status to 800, after which the text reads 确认收货 and the button
        // hides.
        detail.findViewById(R.id.reverse_detail_bottom_confirmtake).performClick();
        StubApp.await(() -> reverse(40003).get("status").getAsInt() == 800);
        StubApp.await(() -> "确认收货".equals(text(root, R.id.reverse_detail_status_text)));
        assertTrue(!shown(root, R.id.reverse_detail_bottom_confirmtake));
        // The image layout of 40003 holds two children.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.reverse_detail_imglayout)).getChildCount());

        // Tapping the status text opens the track; its timeline lists newest first, so row 0 is
        // the confirmation and row 2 the submission.
        detail.findViewById(R.id.reverse_detail_status_text).performClick();
        ReverseTrackActivity track = next(detail, ReverseTrackActivity.class);
        RecyclerView timeline = track.findViewById(R.id.order_track_recycler);
        StubApp.await(() -> rows(timeline).size() == 3);
        assertEquals("确认收货", text(rows(timeline).get(0), R.id.track_item_info));
        assertEquals("提交申请", text(rows(timeline).get(2), R.id.track_item_info));

        // a finished return shows what came back, and how, in the refund dialog
        ReverseDetailActivity done = start(ReverseDetailActivity.class, new Intent(app, ReverseDetailActivity.class)
                .putExtra(StartModules.K_REVERSE_DETAIL, 40001L));
        View doneRoot = done.getWindow().getDecorView();
        StubApp.await(() -> "申请单完成".equals(text(doneRoot, R.id.reverse_detail_status_text)));
        // The finished return 40001 opens its refund dialog from the title of the total money.
        done.findViewById(R.id.reverseorder_detail_reversetotalmoney_title).performClick();
        // The latest dialog is taken as the RefundDialog, so a dialog opened in between would
        // break the cast.
        RefundDialog refund = (RefundDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(doneRoot, R.id.reverseorder_detail_reversetotalmoney), refund.expectBackText.getText().toString());
        // The first row of the dialog's list names the way the money went back.
        assertEquals("微信支付", text(refund.listLayout.getChildAt(0), R.id.reverse_refund_list_item_name));
    }
}
