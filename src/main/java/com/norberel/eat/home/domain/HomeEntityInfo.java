/*
 * Read-only holder for one entity looked up in the entity map of OutHomeInfo. It gives a resource
 * slot its name, subtitle, image, prices and promotion. promoTypeId is an Integer, so a missing
 * value stays null rather than 0.
 */
package com.norberel.eat.home.domain;

/**
 * 首页资源位关联的实体（商品）信息
 */
public class HomeEntityInfo {

    private String name;
    private String productSubtitle;
    private String image;
    private String price;
    private String originPrice;
    private Integer promoTypeId;
    private String promoType;
    /**
     * Reads false when the data leaves it out.
     */
    private boolean canSale;

    public String getName() {
        return name;
    }

    public String getProductSubtitle() {
        return productSubtitle;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public Integer getPromoTypeId() {
        return promoTypeId;
    }

    public String getPromoType() {
        return promoType;
    }

    public boolean canSale() {
        return canSale;
    }
}
