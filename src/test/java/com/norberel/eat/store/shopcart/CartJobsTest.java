/*
 * Tests the cart screen against the stub server: loading the server's cart, checking items,
 * changing counts, deleting in edit mode, the main tab's cart, and the way to the order form for a
 * member and for a guest. Items are seeded with inCart(productId, count, checked) before the
 * screen opens, and openCart waits for the first cart load. Asserts then read session.cart, the
 * server's copy of the cart, and the texts on screen. row climbs from a product name to its whole
 * cart row so that buttons inside it can be tapped. Only the first and the last test call login().
 */
package com.norberel.eat.store.shopcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norberel.eat.MainActivity;
import com.norberel.eat.R;
import com.norberel.eat.location.select.SelectAddrActivity;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.login.LoginActivity;
import com.norberel.eat.store.CommerceTestBase;
import com.norberel.eat.store.orderfill.FillOrderActivity;
import com.norberel.eat.store.params.BaseResult;
import com.norberel.eat.widget.dialog.TwoButtonDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** The cart screen: what the server's cart holds, the changes sent back, and the way to the checkout. */
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
public class CartJobsTest extends CommerceTestBase {

    private ShoppingCartsActivity cart;

    private ShoppingCartsActivity openCart() {
        cart = start(ShoppingCartsActivity.class);
        // The first /mapi/cart request marks the cart as loaded before any row is looked up.
        asked("/mapi/cart", 1);
        return cart;
    }

    /** The cart row of the product. */
    private View row(String name) {
        // Climbs parents from the name's text view up to the view with id scart_item_layout, so
        // the name must sit inside a cart row.
        View v = find(cart.getWindow().getDecorView(), name);
        while (v.getId() != R.id.scart_item_layout) v = (View) v.getParent();
        return v;
    }

    private List<String> shown() {
        return texts(cart.getWindow().getDecorView());
    }

    @Test
    public void cartShowsTheServersCartAndSendsChecksCountsAndDeletes() {
        login();
        // 1001 is checked, 2001 has 2 unchecked units, and 2004 is checked but shows under the
        // expired items with its reason, so the checkout counts 1.
        inCart(1001, 1, true);
        inCart(2001, 2, false);
        inCart(2004, 1, true);
        openCart();
        // the promotion group with its steps, the unchecked item, the expired one with its reason
        List<String> shown = shown();
        assertTrue(shown.containsAll(List.of("满100减10", "满200减30", "草莓奶油蛋糕", "鲜奶吐司", "以下商品已失效", "碱水包", "商品已下架")));
        assertTrue(shown.contains("合计：¥158.00"));
        assertTrue(shown.contains("结算(1)"));

        // Checking the item sends PUT /mapi/cart/check; the checkout then counts 3, which is 1 + 2
        // units.
        row("鲜奶吐司").findViewById(R.id.scart_item_checkbox).performClick();
        asked("PUT /mapi/cart/check", 1);
        assertTrue(session.cart.get(1).checked);
        assertTrue(shown().contains("结算(3)"));

        // The plus button sends itemCount and raises 2 to 3; the total goes from 158.00 to 201.20,
        // so 43.20 for its 3 units, 14.40 each.
        row("鲜奶吐司").findViewById(R.id.scart_item_add).performClick();
        asked("/mapi/cart/itemCount", 1);
        assertEquals(3, session.cart.get(1).count);
        assertTrue(shown().contains("合计：¥201.20"));

        // edit mode: select the expired item and delete it
        cart.findViewById(R.id.header_right_action).performClick();
        // settle lets edit mode redraw the rows before a checkbox is tapped.
        settle(100);
        row("碱水包").findViewById(R.id.scart_item_checkbox).performClick();
        cart.findViewById(R.id.scart_edit_delete).performClick();
        // The right button confirms; the cart reloads with a second /mapi/cart request, leaving
        // two items.
        dialog(TwoButtonDialog.class).findViewById(R.id.dialog_rightbtn).performClick();
        asked("/mapi/cart", 2);
        assertEquals(2, session.cart.size());
        assertFalse(shown().contains("碱水包"));

        // Edit mode is left before paying; the checkout check runs once and FillOrderActivity gets
        // code 0 in its BaseResult.
        cart.findViewById(R.id.header_right_action).performClick();
        cart.findViewById(R.id.scart_paybill).performClick();
        asked("GET /mapi/cart/check", 1);
        Intent next = started(cart);
        assertEquals(FillOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, ((BaseResult) next.getSerializableExtra("key_in_params")).code);
    }

    @Test
    public void aRowUncheckedAfterCheckAllInEditModeIsNotDeleted() {
        inCart(1001, 1, true);
        inCart(2001, 2, false);
        openCart();
        cart.findViewById(R.id.header_right_action).performClick();
        settle(100);
        // Checks the row, checks all, then unchecks the row: the later uncheck wins, so only 1001
        // is deleted.
        row("鲜奶吐司").findViewById(R.id.scart_item_checkbox).performClick();
        cart.findViewById(R.id.scart_bottom_checkall).performClick();
        settle(100);
        row("鲜奶吐司").findViewById(R.id.scart_item_checkbox).performClick();
        cart.findViewById(R.id.scart_edit_delete).performClick();
        dialog(TwoButtonDialog.class).findViewById(R.id.dialog_rightbtn).performClick();
        asked("/mapi/cart", 2);
        assertEquals(1, session.cart.size());
        assertEquals(2001, session.cart.get(0).productId);
        assertTrue(shown().contains("鲜奶吐司"));
    }

    @Test
    public void checkAllBeforeAStoreIsPickedSendsNothing() {
        inCart(1006, 1, false);
        // With no store picked, check all must send neither a check nor a cart request.
        StoreSelection.getInstance().storeSelected = false;
        cart = start(ShoppingCartsActivity.class);
        cart.findViewById(R.id.scart_bottom_checkall).performClick();
        // settle leaves time for any request to be counted before the zero counts are asserted.
        settle(200);
        assertEquals(0, count("/mapi/cart/check"));
        assertEquals(0, count("/mapi/cart"));
    }

    @Test
    public void mainTabShowsTheCart() {
        inCart(1006, 1, true);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_cart).performClick();
        asked("/mapi/cart", 1);
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(List.of("提拉米苏", "结算(1)")));
    }

    @Test
    public void guestPicksAnAddressAndLogsInBeforeTheCheckout() {
        inCart(1006, 1, true);
        openCart();
        // no address yet: the address row explains first, then opens the address picker
        cart.findViewById(R.id.scart_addr_goto).performClick();
        // The right button of the explaining dialog opens SelectAddrActivity.
        dialog(TwoButtonDialog.class).findViewById(R.id.dialog_rightbtn).performClick();
        assertEquals(SelectAddrActivity.class.getName(), started(cart).getComponent().getClassName());

        // A guest's tap on checkout opens LoginActivity; the cart has loaded, but no checkout
        // check is sent yet.
        cart.findViewById(R.id.scart_paybill).performClick();
        Intent toLogin = started(cart);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertNotNull(server.lastRequest("/mapi/cart"));
        assertEquals(0, count("GET /mapi/cart/check"));

        login();
        // Feeding RESULT_OK for the login intent back to the cart resumes the checkout: one check,
        // then the order form.
        shadowOf(cart).receiveResult(toLogin, Activity.RESULT_OK, null);
        asked("GET /mapi/cart/check", 1);
        assertEquals(FillOrderActivity.class.getName(), started(cart).getComponent().getClassName());
    }
}
