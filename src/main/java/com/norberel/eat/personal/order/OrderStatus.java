/*
 * Static checks for order type codes, POS type and checkout status codes. The checkout checks
 * compare against StatusCode constants. getTypeIconRes maps an order type to an icon.
 */
package com.norberel.eat.personal.order;

import com.norberel.eat.R;
import com.norberel.eat.global.net.StatusCode;

public final class OrderStatus {

    public static boolean isType1(int type) {
        return 1 == type;
    }

    public static boolean isType2(int type) {
        return 2 == type;
    }

    public static boolean isType3(int type) {
        return 3 == type;
    }

    public static boolean isCheckoutPriceChange(int status) {
        return StatusCode.CODE_CHECKOUT_PRICE_CHANGE == status;
    }

    public static boolean isCheckoutNoProduct(int status) {
        return StatusCode.CODE_CHECKOUT_NO_PRODUCT == status;
    }

    public static boolean isCheckoutNoAddress(int status) {
        return StatusCode.CODE_CHECKOUT_NO_ADDRESS == status;
    }

    public static boolean isCheckoutNoPayType(int status) {
        return StatusCode.CODE_CHECKOUT_NO_PAYTYPE == status;
    }

    /**
     * Five different status codes count as one "product unavailable" case. A true result from any
     * of them takes the same path.
     */
    public static boolean isCheckoutProductUnavailable(int status) {
        return StatusCode.CODE_CHECKOUT_CHANGE_UNSALE == status || StatusCode.CODE_CHECKOUT_CHANGE_ONLINE_UNSALE == status
                || StatusCode.CODE_CHECKOUT_CHANGE_NOINVENTORY == status || StatusCode.CODE_CHECKOUT_INVENTORY_INSUFFICIENT == status
                || StatusCode.CODE_CHECKOUT_INVALID == status;
    }

    public static boolean isType4(int type) {
        return 4 == type;
    }

    public static boolean isPosTypeTwo(int posType) {
        return 2 == posType;
    }

    /**
     * Types 2 and 4 share the POS icon. For example, type 3 or any unknown type falls to -1, which
     * is not a drawable, so callers must test for it before use.
     */
    public static int getTypeIconRes(int type) {
        if (type == 0) {
            return R.drawable.order_rest;
        } else if (type == 1) {
            return R.drawable.order_online;
        } else if (type == 2 || type == 4) {
            return R.drawable.order_pos;
        } else {
            return -1;
        }
    }
}
