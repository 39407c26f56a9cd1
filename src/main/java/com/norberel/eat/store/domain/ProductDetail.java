/*
 * Describes one block of product detail content, whose type the static checks read as 0 for HTML
 * text, 1 for a URL and 2 for images. buildHtml produces an HTML page of full-width detail images
 * for a product.
 */
package com.norberel.eat.store.domain;

import android.text.TextUtils;

import com.norberel.eat.global.image.ProductImageHelper;

public class ProductDetail {

    // content type
    private static final int TYPE_HTMLTEXT = 0;

    private static final int TYPE_URL = 1;

    private static final int TYPE_IMG = 2;

    public int type;

    public String content;

    public static boolean isHtmlText(int type) {
        return type == TYPE_HTMLTEXT;
    }

    public static boolean isURL(int type) {
        return type == TYPE_URL;
    }

    public static boolean isImg(int type) {
        return type == TYPE_IMG;
    }

    /**
     * Emits one img tag for each index from 1 to size. It tries resolveImageUrl first and falls
     * back to buildJpgUrl when that gives an empty URL. A size of 0 or less yields a page with no
     * images.
     */
    public static String buildHtml(long productId, int size) {
        StringBuffer body = new StringBuffer();
        body
                .append("<!doctype html>\n         <html>\n         <head>\n         <meta charset=")
                .append("\"utf-8\">\n         <body style=")
                .append("\"width:100%; padding:0; margin:0;font-size:0; line-height:0;\" >");

        int i = 0;
        // add img
        while (i < size) {
            int index = i + 1;
            String url = ProductImageHelper.resolveImageUrl(productId, index, 3, "productdetail_content");
            if (TextUtils.isEmpty(url)) {
                // 没有则使用 jpg 地址
                url = ProductImageHelper.buildJpgUrl(productId, index, 1, "N");
            }

            body.append("<img src=\"").append(url).append("\" ").append("style=\"width:100%; height:auto;\" />");

            i++;
        }

        final String HTML_END = "</body>\n         </html>";

        body.append(HTML_END);

        return body.toString();
    }
}
