/*
 * One entry in a product list, filled from JSON with Gson annotations that rename several keys.
 * The promotion type constants decide whether the original price is shown, and the inventory
 * decides whether the item is sold out.
 */
package com.norberel.eat.store.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductListChildData implements Serializable {

    // 单品直降
    public static final int SINGLE_DISCOUNT = 1;

    // 单品直减
    public static final int SINGLE_DIRECT = 2;

    // 秒杀
    public static final int SECKILL = 10;

    private int status;

    // 库存，不为null且<=0则说明售罄
    private Float saleInventory;

    // 售卖状态
    private String saleStatus;

    // 门店ID
    private long storeId;

    // 产品的规格
    private String productSubtitle;

    //产品ID
    private long productId;

    //商品标题
    private String productTitle;

    //商品价格
    private String price;

    //销售属性名称
    private String salesAttributeName;

    //销售属性值
    private String salesAttributeValue;

    //促销描述
    @SerializedName("promoType")
    private String promoDesc;

    // 原商品价格
    @SerializedName("originalPrice")
    private String originPrice;

    //促销id
    private long promoActivityId;

    //限购描述
    private String limitBuyContent;

    //促销
    @SerializedName("promoTypeId")
    private int promoType;

    // 活动状态
    private int activityStatus;

    public long getPromoActivityId() {
        return promoActivityId;
    }

    public void setPromoActivityId(long promoActivityId) {
        this.promoActivityId = promoActivityId;
    }

    /**
     * promoDesc is filled from the JSON key promoType, while the promoType field comes from
     * promoTypeId and originPrice from originalPrice, so the Java names differ from the JSON keys.
     */
    public String getPromoDesc() {
        return promoDesc;
    }

    public void setPromoDesc(String promoDesc) {
        this.promoDesc = promoDesc;
    }

    /**
     * Holds the promoTypeId value, which isShowOriginPrice compares with SINGLE_DISCOUNT,
     * SINGLE_DIRECT and SECKILL.
     */
    public int getPromoType() {
        return promoType;
    }

    public void setPromoType(int promoType) {
        this.promoType = promoType;
    }

    public String getProductSubtitle() {
        return productSubtitle;
    }

    public void setProductSubtitle(String productSubtitle) {
        this.productSubtitle = productSubtitle;
    }

    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getSalesAttributeName() {
        return salesAttributeName;
    }

    public void setSalesAttributeName(String salesAttributeName) {
        this.salesAttributeName = salesAttributeName;
    }

    public String getSalesAttributeValue() {
        return salesAttributeValue;
    }

    public void setSalesAttributeValue(String salesAttributeValue) {
        this.salesAttributeValue = salesAttributeValue;
    }

    public String getLimitBuyContent() {
        return limitBuyContent;
    }

    /**
     * A null inventory is never sold out, while 0 or any negative amount is sold out; for example,
     * 0.5 is still on sale.
     */
    public boolean isSoldOut() {
        return saleInventory != null && saleInventory <= 0;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    /**
     * True only for promo types 1, 2 and 10; any other value, including 0 when promoTypeId is
     * absent, gives false.
     */
    public boolean isShowOriginPrice() {
        return promoType == SECKILL || promoType == SINGLE_DIRECT
                || promoType == SINGLE_DISCOUNT;
    }
}
