package com.norberel.eat.store.shopcart;

public final class CartCodes {
    /**
     * True only for 16023 and 16012.
     */
    public final static boolean isCartErrorCode(int code){
        return code == 16023 || code == 16012;
    }
}
