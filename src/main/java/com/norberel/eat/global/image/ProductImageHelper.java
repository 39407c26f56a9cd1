/*
 * Builds product image URLs for each screen. Every getter first asks ImageMapModel by product id,
 * image index, a per-screen map id and a placeholder code; when that is empty it falls back to
 * ImageConfig's jpg URL with map id 0 and a one-letter size code. For example
 * getProductIconUrl(42) tries (42, 1, 2, product_icon) and, if empty, builds (42, 1, 0, L, jpg).
 */
package com.norberel.eat.global.image;

import android.text.TextUtils;

import com.norberel.imgcofig.ImageConfig;
import com.norberel.imgcofig.ImageMapModel;

public final class ProductImageHelper {

    public static String getProductIconUrl(long productId) {
        String url = resolveImageUrl(productId, 1, 2, "product_icon");
        if (TextUtils.isEmpty(url)) {
            url = buildJpgUrl(productId, 1, 0, "L");
        }
        return url;
    }

    /**
     * index is passed to both lookups, so each banner position resolves its own image.
     */
    public static String getProductDetailBannerUrl(long productId, int index) {
        String url = resolveImageUrl(productId, index, 3, "productdetail_banner");
        if (TextUtils.isEmpty(url)) {
            url = buildJpgUrl(productId, index, 0, "N");
        }
        return url;
    }

    public static String getCartProductIconUrl(long productId) {
        String url = resolveImageUrl(productId, 1, 4, "cart_product_icon");
        if (TextUtils.isEmpty(url)) {
            url = buildJpgUrl(productId, 1, 0, "M");
        }
        return url;
    }

    public static String getOrderListProductIconUrl(long productId) {
        String url = resolveImageUrl(productId, 1, 5, "orderlist_product_icon");
        if (TextUtils.isEmpty(url)) {
            url = buildJpgUrl(productId, 1, 0, "S");
        }
        return url;
    }

    /**
     * Shares the S fallback with the order list but has its own map id and placeholder code.
     */
    public static String getOrderDetailProductIconUrl(long productId) {
        String url = resolveImageUrl(productId, 1, 6, "orderdetail_product_icon");
        if (TextUtils.isEmpty(url)) {
            url = buildJpgUrl(productId, 1, 0, "S");
        }
        return url;
    }

    public static String resolveImageUrl(long productId, int index, int sqMapId, String sizePlaceHolderCode) {
        return ImageMapModel.getUrl(productId, index, sqMapId, sizePlaceHolderCode);
    }

    public static String buildJpgUrl(long productId, int index, int sqMapId, String sizePlaceHolderCode) {
        return ImageConfig.getImageUrl(productId, index, sqMapId, sizePlaceHolderCode, "jpg");
    }
}
