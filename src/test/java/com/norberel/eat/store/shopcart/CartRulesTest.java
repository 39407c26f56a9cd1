/*
 * Tests the rules the cart rests on against the stub server as a logged-in member: how totals and
 * promotion steps are worked out, the warnings and limits on item counts, and the codes the
 * checkout check answers with. Tests seed items with inCart, open the cart and wait for its load.
 * Between taps they change session.cart or the server's products so that the next answer differs.
 * row and promo climb from a shown text to the clickable row or promotion step. shown reads texts
 * from the cart, or from a dialog when one is passed.
 */
package com.norberel.eat.store.shopcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.norberel.common.network.Message;
import com.norberel.eat.R;
import com.norberel.eat.store.CommerceTestBase;
import com.norberel.eat.store.orderfill.ExpListDialog;
import com.norberel.eat.store.orderfill.FillOrderActivity;
import com.norberel.eat.store.params.BaseResult;
import com.norberel.eat.store.promolist.PromoProductListActivity;
import com.norberel.eat.widget.dialog.SingleButtonDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The rules the cart rests on: its totals and promotion steps, the item warnings and limits, the checkout check's codes. */
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
public class CartRulesTest extends CommerceTestBase {

    private ShoppingCartsActivity cart;

    @Before
    public void member() {
        login();
    }

    private void openCart() {
        cart = start(ShoppingCartsActivity.class);
        asked("/mapi/cart", 1);
    }

    private View row(String name) {
        View v = find(cart.getWindow().getDecorView(), name);
        while (v.getId() != R.id.scart_item_layout) v = (View) v.getParent();
        return v;
    }

    /**
     * Climbs from the step's text to its scart_item_promostep_layout and taps it, which opens that
     * promotion's PromoDetailDialog.
     */
    private void promo(String step) {
        View v = find(cart.getWindow().getDecorView(), step);
        while (v.getId() != R.id.scart_item_promostep_layout) v = (View) v.getParent();
        v.performClick();
    }

    private List<String> shown(android.app.Dialog dialog) {
        // null reads the cart screen itself.
        return texts(dialog == null ? cart.getWindow().getDecorView() : dialog.getWindow().getDecorView());
    }

    private void setProduct(long productId, String key, int value) {
        // Sets the field on every server product with this id; the cart screen only shows the
        // change after its next request.
        for (com.google.gson.JsonElement p : server.array("products")) {
            if (p.getAsJsonObject().get("productId").getAsLong() == productId) p.getAsJsonObject().addProperty(key, value);
        }
    }

    @Test
    public void totalsAndPromotionStepsAsTheCartShowsThem() {
        inCart(1006, 1, true);
        inCart(2001, 2, true);
        openCart();
        // 58 + 32, the toast promotion's 9折 reached on 32: 3.20 off, 99 for free delivery
        assertTrue(shown(null).contains("合计：¥86.80"));
        // 99 less the 86.80 total leaves 12.20 to free delivery.
        assertTrue(shown(null).contains("已优惠3.20元，还差12.20元免运费"));

        promo("满100减10");
        PromoDetailDialog steps = dialog(PromoDetailDialog.class);
        // The 满100减10 steps are worked on 58.00: 42.00 more reaches 100, and 142.00 more reaches
        // 200.
        assertTrue(shown(steps).containsAll(List.of("参加活动的商品总价为：58.00元",
                "再买42.00元可减10.00元，去凑单", "再买142.00元可减30.00元，去凑单")));
        // The make-up button opens the promotion's product list.
        steps.addItemButton.performClick();
        assertEquals(PromoProductListActivity.class.getName(), started(cart).getComponent().getClassName());

        promo("满30享9折");
        // The second promotion has two steps: 32 already passes 30 for 9折, and 28.00 more reaches
        // 60 for 8折.
        assertTrue(shown(dialog(PromoDetailDialog.class)).containsAll(List.of("已满30.00元享9折（已达成）", "再买28.00元可享8折，去凑单")));
    }

    @Test
    public void itemsOverTheirLimitOrStockWarnAndCountsStayWithinStock() {
        // 1001 at 6 is over its per-person limit of 5, and 1004 at 7 is over its stock of 5; each
        // shows its warning.
        inCart(1001, 6, true);
        inCart(1004, 7, true);
        openCart();
        List<String> shown = shown(null);
        assertTrue(shown.contains("每人限购5件"));
        assertTrue(shown.contains("库存不足，仅剩5件"));

        // one less than 7 is still over the stock of 5: a dialog offers the stock
        row("儿童卡通蛋糕").findViewById(R.id.scart_item_sub).performClick();
        SingleButtonDialog tip = dialog(SingleButtonDialog.class);
        assertTrue(shown(tip).contains("库存仅剩5件"));
        // Taking the offer sends itemCount with the stock, so the count becomes 5.
        tip.findViewById(R.id.dialog_singlebtn).performClick();
        asked("/mapi/cart/itemCount", 1);
        assertEquals(5, session.cart.get(1).count);

        // the count dialog refuses more than the stock, and sends a count within it
        row("儿童卡通蛋糕").findViewById(R.id.scart_item_count).performClick();
        EditNumDialog count = dialog(EditNumDialog.class);
        count.countEdit.setText("9");
        count.rightButton.performClick();
        // 9 is refused on the screen; only the later 2 is sent, which brings the itemCount
        // requests to 2.
        assertEquals("最多只能购买5件", ShadowToast.getTextOfLatestToast());
        count.countEdit.setText("2");
        count.rightButton.performClick();
        asked("/mapi/cart/itemCount", 2);
        assertEquals(2, session.cart.get(1).count);
        // 1001 is still at 6, so its limit warning stays.
        assertTrue(shown(null).contains("每人限购5件"));
    }

    @Test
    public void checkoutCheckCodes() {
        inCart(1006, 1, true);
        inCart(2001, 2, true);
        openCart();
        // 16019: nothing checked any more on the server; the cart says so and reloads
        for (com.norberel.stubserver.StubServer.CartItem item : session.cart) item.checked = false;
        cart.findViewById(R.id.scart_paybill).performClick();
        asked("/mapi/cart", 2);
        assertEquals(cart.getString(R.string.noselect_product), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(null).contains("结算(0)"));

        // 16017: one of the checked items went off sale; the checkout opens with its message
        for (com.norberel.stubserver.StubServer.CartItem item : session.cart) item.checked = true;
        // Check all brings the server and the screen back in line before the next case.
        cart.findViewById(R.id.scart_bottom_checkall).performClick();
        asked("PUT /mapi/cart/check", 1);
        // 2001 goes off sale only on the server, so only the checkout check sees it.
        setProduct(2001, "saleStatus", 0);
        later();
        cart.findViewById(R.id.scart_paybill).performClick();
        asked("GET /mapi/cart/check", 2);
        Intent fill = started(cart);
        assertEquals(FillOrderActivity.class.getName(), fill.getComponent().getClassName());
        BaseResult carried = (BaseResult) fill.getSerializableExtra("key_in_params");
        // Code 16017 is passed on to the order form together with expMessages; the first message
        // names item 2001101.
        assertEquals(16017, carried.code);
        Message changed = carried.expMessages.get(0);
        assertEquals("2001101", changed.getMapValue("itemId"));

        // 16018: all of them: the changed items are listed, and going back reloads the cart
        setProduct(1006, "saleStatus", 0);
        later();
        cart.findViewById(R.id.scart_paybill).performClick();
        asked("GET /mapi/cart/check", 3);
        ExpListDialog list = dialog(ExpListDialog.class);
        assertTrue(shown(list).containsAll(List.of("提拉米苏", "鲜奶吐司", "商品已下架")));
        int loads = count("/mapi/cart");
        // Going back reloads the cart once more, and the off-sale items now show in the expired
        // section.
        list.returnButton.performClick();
        asked("/mapi/cart", loads + 1);
        assertTrue(shown(null).contains("以下商品已失效"));
    }
}
