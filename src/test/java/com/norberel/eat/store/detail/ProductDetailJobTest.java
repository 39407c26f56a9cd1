/*
 * Opens ProductDetailNewActivity through the same StoreNavigator intent the app's own screens
 * build, then checks what it shows and does from the server's product data. The cases are add to
 * cart and its badge, the share popup, the promotion link, the add button disabled with the
 * server's reason, the flash-sale reminder kept both on the device and on the server, the store
 * picker when no store is chosen, and a product shared from another store. Each test reopens the
 * screen, and the shared field detail always points at the latest one.
 */
package com.norberel.eat.store.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.norberel.eat.R;
import com.norberel.eat.global.remind.RemindHelper;
import com.norberel.eat.location.select.SelectAddrActivity;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.store.CatalogueTest;
import com.norberel.eat.store.domain.ProductListParams;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.eat.store.promolist.PromoProductListActivity;
import com.norberel.eat.store.shopcart.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The product detail as the lists, links and pushes open it: the server's product, its add to
 * cart, share, promotion and flash-sale reminder, and the store it is sold in.
 */
public class ProductDetailJobTest extends CatalogueTest {

    /**
     * Set by open and read by text and the assertions, so it always refers to the most recently
     * opened screen.
     */
    private ProductDetailNewActivity detail;

    /**
     * A bare Activity stands as the caller. StoreNavigator.openProductDetail builds the intent
     * with request code -1, and the detail screen is built from the intent Robolectric recorded,
     * so it gets exactly the extras the navigator put in.
     */
    private ProductDetailNewActivity open(ProductDetailParams params) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        StoreNavigator.openProductDetail(list, params, -1);
        detail = Robolectric.buildActivity(ProductDetailNewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        return detail;
    }

    /**
     * Opens the product in store 101 and waits until the title is non-empty, which is the sign
     * that the product data has arrived.
     */
    private void show(long productId) {
        open(new ProductDetailParams(101, productId));
        waitFor(() -> text(R.id.detail_titlename).length() > 0);
    }

    /**
     * Reads from detail, so it may only be called after open has set that field.
     */
    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void theProductShowsAndGoesIntoTheCartAndIsShared() {
        show(1001);
        assertEquals("草莓奶油蛋糕", text(R.id.detail_titlename));
        assertEquals("¥168.00", text(R.id.detail_price));
        assertEquals("6寸", text(R.id.detail_item_value));
        waitFor(() -> server.lastRequest("/mapi/product/detail") != null);
        assertEquals("1001", server.lastRequest("/mapi/product/detail").q("productId"));

        // Adding to the cart is done once the badge reads "1", the session cart holds product 1001
        // and the success toast has shown.
        detail.findViewById(R.id.detail_cart_addbtn).performClick();
        waitFor(() -> "1".equals(text(R.id.detail_cart_num)));
        assertEquals(1001, session.cart.get(0).productId);
        assertEquals(detail.getString(R.string.addscart_succ), ShadowToast.getTextOfLatestToast());

        // The header's right button must show a popup window, which is checked through the
        // application's latest popup.
        detail.findViewById(R.id.header_right_btn).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // The promotion row opens PromoProductListActivity, and its params carry activity id 501.
        detail.findViewById(R.id.detail_promo_item_text).performClick();
        Intent promo = shadowOf(detail).getNextStartedActivity();
        assertEquals(PromoProductListActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals(501, ((ProductListParams) promo.getSerializableExtra(ProductListParams.K_PRODUCTLIST_PARAMS)).getActivityId());
    }

    @Test
    public void whatCannotBeBoughtOnlineDisablesTheButtonWithTheServersReason() {
        // The two arrays are parallel: product products[i] must show reasons[i] on the disabled
        // add button. Each pass reopens the screen, so the check after the loop applies only to
        // the last product, 3004.
        long[] products = {2004, 3002, 2003, 3004};
        String[] reasons = {"商品已下架", "商品已售罄", "仅限门店购买", "本店暂无此商品"};
        for (int i = 0; i < products.length; i++) {
            show(products[i]);
            assertEquals(reasons[i], text(R.id.detail_cart_addtext));
            assertFalse(detail.findViewById(R.id.detail_cart_addbtn).isEnabled());
        }
        // not in the store at all: no price either
        assertEquals(detail.getString(R.string.tmp_no_price), text(R.id.detail_price));
    }

    @Test
    public void aComingFlashSaleIsRemindedAndTheReminderCancelled() {
        // Product 1007's sale is already running, so the reminder button is gone and the
        // started-sale layout shows.
        show(1007);
        // the running sale shows its price and nothing to remind
        assertEquals(View.GONE, detail.findViewById(R.id.detail_remind_btn).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_seckill_begun_layout).getVisibility());

        // Product 1003's sale has not begun yet. One click sets a reminder that RemindHelper finds
        // under 1003, 101 and 703, and the button text switches to the cancel string.
        show(1003);
        TextView remind = detail.findViewById(R.id.detail_remind_btn);
        assertEquals(detail.getString(R.string.remind_me), remind.getText().toString());
        remind.performClick();
        assertEquals(detail.getString(R.string.remind_canel), remind.getText().toString());
        assertTrue(RemindHelper.isRemindSet(1003, 101, 703));
        JsonArray reminded = new JsonArray();
        reminded.add(new JsonPrimitive("703:1003"));
        // Gson compares JsonArrays element by element, so the server must hold exactly the one
        // entry "703:1003" under this session's id.
        waitFor(() -> reminded.equals(server.data.getAsJsonObject("seckillReminds").get(session.id)));

        // A second click undoes both sides: the local reminder is cleared and the server's array
        // for the session becomes empty.
        remind.performClick();
        assertEquals(detail.getString(R.string.remind_me), remind.getText().toString());
        assertFalse(RemindHelper.isRemindSet(1003, 101, 703));
        waitFor(() -> server.data.getAsJsonObject("seckillReminds").getAsJsonArray(session.id).size() == 0);
    }

    @Test
    public void withNoStoreTheStorePickerComesFirst() {
        // No store is chosen and the params carry store 0. The screen must start
        // SelectAddrActivity for a result and request no baseInfo until a store has been picked.
        StoreSelection.getInstance().storeId = -1;
        StoreSelection.getInstance().storeSelected = false;
        open(new ProductDetailParams(0, 1001));
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(SelectAddrActivity.class.getName(), picker.getComponent().getClassName());
        assertNull(server.lastRequest("/mapi/product/1001/baseInfo/"));

        // the picker chose store 101
        StoreSelection.getInstance().storeId = 101;
        // The selection is changed before the result is delivered, and the baseInfo request that
        // follows carries storeId 101.
        StoreSelection.getInstance().storeSelected = true;
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent());
        waitFor(() -> text(R.id.detail_titlename).length() > 0);
        assertEquals("101", server.lastRequest("/mapi/product/1001/baseInfo/").q("storeId"));
    }

    @Test
    public void aProductSharedFromAnotherStoreOffersItsPriceHere() {
        // The product is opened from store 102, with productName set as shown; the price shown
        // here is ¥18.00.
        ProductDetailParams shared = new ProductDetailParams(102, 2001);
        shared.productName = "海淀店";
        open(shared);
        waitFor(() -> text(R.id.detail_titlename).length() > 0);
        assertEquals("¥18.00", text(R.id.detail_price));

        detail.findViewById(R.id.detail_cart_addbtn).performClick();
        // Adding to the cart opens a ShareDialog. Its first option reads the share_pdct_price_lt
        // string followed by ¥16.00.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShareDialog choice = (ShareDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.share_pdct_price_lt) + "¥16.00", choice.option0Text.getText().toString());
        // Picking option 0 and confirming puts the item into the cart with store 101, the selected
        // store, not store 102.
        choice.findViewById(R.id.dialog_select_ll_0).performClick();
        choice.findViewById(R.id.dialog_rightbtn).performClick();
        waitFor(() -> !session.cart.isEmpty());
        assertEquals(101, session.cart.get(0).storeId);
    }
}
