/*
 * Classifies an int status code as a cart error when it equals either of two StatusCode cart
 * constants.
 */
package com.norberel.eat.store.shopcart;

import com.norberel.eat.global.net.StatusCode;

public final class CartCodes {
    public final static boolean isCartErrorCode(int code){
        return code == StatusCode.CODE_CART_INVENTORY_INSUFF || code == StatusCode.CODE_CART_INVENTORY_INSUFF_ADDCART;
    }
}
