/*
 * Drives the invoice screens against the stub server as member 10001: the invoice list's two
 * pages, the fill form reached from the list or from the order detail, and the form's field
 * checks. Each test starts a screen, waits with StubApp.await for server data to show, acts
 * through clicks, and then checks both the views and the server's stored order JSON through the
 * helpers of OrderTestBase. A form must be started with the intent its caller asked for. It must
 * also be given time to load the saved invoice info before fill types into it.
 */
package com.norberel.eat.personal.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.personal.domain.InvoiceFillParams;
import com.norberel.eat.personal.invoice.fill.InvoiceFillActivity;
import com.norberel.eat.personal.invoice.fill.InvoiceInstructionActivity;
import com.norberel.eat.personal.invoice.list.InvoiceListActivity;
import com.norberel.eat.personal.order.OrderTestBase;
import com.norberel.eat.personal.order.detail.OrderDetailActivity;
import com.norberel.stubserver.StubApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The invoice jobs: the orders to invoice and those invoiced, and the form with its field rules. */
public class InvoiceJobsTest extends OrderTestBase {

    /**
     * Types one application into the form and submits it. A titleId of 0 skips the title click, so
     * the title chosen by an earlier call stays checked. Submit comes last so the check sees every
     * field set here.
     */
    private static void fill(Activity form, int titleId, String name, String taxCode, String email) {
        if (titleId != 0) {
            form.findViewById(titleId).performClick();
        }
        ((TextView) form.findViewById(R.id.invoice_company_name)).setText(name);
        ((TextView) form.findViewById(R.id.invoice_identification_number)).setText(taxCode);
        ((TextView) form.findViewById(R.id.invoice_receive_email)).setText(email);
        form.findViewById(R.id.invoice_fill_submit).performClick();
    }

    @Test
    public void aLinkOpensTheInvoicedOrdersAndAnOrderToInvoiceIsAppliedForWithTheForm() {
        // The extra 1 opens the list on the applied page. For page(), status 8 is the applied list
        // and status 7 is the list of orders still to invoice.
        InvoiceListActivity list = start(InvoiceListActivity.class, new Intent(app, InvoiceListActivity.class)
                .putExtra(StartModules.K_INVOICE_LIST, 1));
        // applied: 30006, whose row offers nothing
        StubApp.await(() -> rows(page(list, 8)).size() == 1);
        // A row on the applied page shows no action button.
        assertFalse(shown(rows(page(list, 8)).get(0), R.id.ol_do_action));

        // to invoice: the paid orders 30002, 30003, 30004 and 30008
        list.findViewById(R.id.tab_invoice_enable_orders).performClick();
        StubApp.await(() -> rows(page(list, 7)).size() == 4);
        assertEquals("申请发票", text(rows(page(list, 7)).get(0), R.id.ol_do_action));
        rows(page(list, 7)).get(0).findViewById(R.id.ol_do_action).performClick();
        // The list starts the form for a result. The same intent is started below and later handed
        // to receiveResult, so the list can match the result to its request.
        Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
        InvoiceFillParams params = (InvoiceFillParams) asked.getSerializableExtra("invoice_fill_params");
        assertEquals(30002L, params.orderId);

        InvoiceFillActivity form = start(InvoiceFillActivity.class, asked);
        // Waits until the form has asked for the saved invoice info, then settles so that reply is
        // applied before fill types new values.
        StubApp.await(() -> server.lastRequest("/mapi/checkout/invoiceInfo") != null);
        settle();
        form.findViewById(R.id.header_right_action).performClick();
        // The header action opens the instructions. startedName also takes that intent off the
        // queue.
        assertEquals(InvoiceInstructionActivity.class.getName(), startedName(form));
        fill(form, R.id.invoice_type_company, "北京某某食品有限公司", "91110105MA01234567", "fp@example.com");
        // The form finishes only after the save has come back, and the server's order 30002 then
        // holds the company name.
        StubApp.await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("北京某某食品有限公司", order(30002).getAsJsonObject("invoice").get("companyName").getAsString());

        // back on the list the order moves to the applied ones
        shadowOf(list).receiveResult(asked, Activity.RESULT_OK, null);
        // With the result the list reloads. 30002 leaves the orders to invoice (4 to 3) and joins
        // 30006 on the applied page (1 to 2).
        StubApp.await(() -> rows(page(list, 7)).size() == 3);
        list.findViewById(R.id.tab_invoice_apply_records).performClick();
        StubApp.await(() -> rows(page(list, 8)).size() == 2);

        // the next form starts from what was saved
        InvoiceFillActivity next = start(InvoiceFillActivity.class, new Intent(app, InvoiceFillActivity.class)
                .putExtra("invoice_fill_params", new InvoiceFillParams(30004L, 1, "98.00", true)));
        // A fresh form for 30004 loads the company title, tax code and email saved above. The
        // checkbox turns checked once that reply is applied.
        StubApp.await(() -> ((CheckBox) next.findViewById(R.id.invoice_type_company)).isChecked());
        assertEquals("91110105MA01234567", text(next.getWindow().getDecorView(), R.id.invoice_identification_number));
        assertEquals("fp@example.com", text(next.getWindow().getDecorView(), R.id.invoice_receive_email));
    }

    @Test
    public void anInvoiceAppliedForFromTheOrderDetailShowsInItsRowsAfterTheReload() {
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class)
                .putExtra(StartModules.K_ORDERDETAIL_PARAMS_ID, 30004L));
        View root = detail.getWindow().getDecorView();
        // Order 30004 offers the invoice button and shows no invoice title while it has no
        // invoice.
        StubApp.await(() -> shown(root, R.id.orderdetail_bottom_invoice));
        assertFalse(shown(root, R.id.orderdetail_invoicetitle_value));
        detail.findViewById(R.id.orderdetail_bottom_invoice).performClick();
        Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;

        InvoiceFillActivity form = start(InvoiceFillActivity.class, asked);
        StubApp.await(() -> server.lastRequest("/mapi/checkout/invoiceInfo") != null);
        settle();
        fill(form, R.id.invoice_type_company, "北京某某食品有限公司", "91110105MA01234567", "fp@example.com");
        StubApp.await(form::isFinishing);
        // Handing the result to the detail makes it reload the order, after which the title row
        // shows the saved company name.
        shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, null);
        StubApp.await(() -> shown(root, R.id.orderdetail_invoicetitle_value));
        assertEquals("北京某某食品有限公司", text(root, R.id.orderdetail_invoicetitle_value));
    }

    @Test
    public void theFormSendsNothingUntilTitleNameTaxCodeAndEmailAreRight() {
        InvoiceFillActivity form = start(InvoiceFillActivity.class, new Intent(app, InvoiceFillActivity.class)
                .putExtra("invoice_fill_params", new InvoiceFillParams(30004L, 1, "98.00", true)));
        StubApp.await(() -> server.lastRequest("/mapi/checkout/invoiceInfo") != null);
        settle();
        // Each row holds the title, name, tax code, email and the name of the string resource
        // whose toast is expected. The form keeps its state between tries, so rows with an empty
        // title keep the company title picked in the second row. The table expects an 18-character
        // code to pass, since row 2 fails only on the name. A 17-character code and a lowercase
        // 15-character code must fail, and an uppercase 15-character code must pass on to the
        // email check. The last row picks the personal title and saves even with no name and the
        // code 'bad'.
        String[][] tries = {
                {"", "", "", "fp@example.com", "invoice_title_type_not_empty"},
                {"company", "", "91110105MA01234567", "fp@example.com", "invoice_company_name_not_empty"},
                {"", "某公司", "", "fp@example.com", "invoice_id_number_not_empty"},
                {"", "某公司", "91110105MA0123456", "fp@example.com", "invoice_id_number_error"},
                {"", "某公司", "110105abcdefghi", "fp@example.com", "invoice_id_number_error"},
                {"", "某公司", "110105ABCDEFGHI", "", "invoice_receive_email_not_empty"},
                {"", "某公司", "110105ABCDEFGHI", "fp@example", "invoice_receive_email_error"},
                {"self", "", "bad", "fp.x@example.com.cn", "invoice_save_success"},
        };
        for (String[] t : tries) {
            // Clearing the toasts makes the wait below see only the toast of this try.
            ShadowToast.reset();
            // An empty title clicks nothing, 'company' clicks the company box, and anything else
            // clicks the personal one.
            fill(form, t[0].isEmpty() ? 0 : "company".equals(t[0]) ? R.id.invoice_type_company : R.id.invoice_type_self, t[1], t[2], t[3]);
            // Resolves the resource name to its id. t[4] also serves as the assertion message,
            // naming the failing row.
            int message = app.getResources().getIdentifier(t[4], "string", app.getPackageName());
            StubApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(t[4], app.getString(message), ShadowToast.getTextOfLatestToast());
        }
        // a personal title sends neither the company nor the tax code
        assertEquals(0, order(30004).getAsJsonObject("invoice").get("titleType").getAsInt());
        assertTrue(order(30004).getAsJsonObject("invoice").get("taxCode").getAsString().isEmpty());
    }
}
