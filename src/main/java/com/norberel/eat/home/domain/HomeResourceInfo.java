/*
 * Holds one resource slot in a home module: its image, title and text values, a target, and a key
 * into the entity map of OutHomeInfo made of entityIdType and entityIdValue.
 */
package com.norberel.eat.home.domain;

/**
 * 首页模块中的一个资源位
 */
public class HomeResourceInfo {

    /** 实体类型：商品 */
    public static final long ENTITY_TYPE_PRODUCT = 1;

    /**
     * isProduct compares it with ENTITY_TYPE_PRODUCT, so 1 marks a product and any other value
     * does not.
     */
    private long entityIdType;
    private String entityIdValue;
    private String imageValue;
    private String titleValue;
    private String textValue;
    private String targetValue;
    private String targetTitle;

    public long getEntityIdType() {
        return entityIdType;
    }

    public String getEntityIdValue() {
        return entityIdValue;
    }

    public String getImageValue() {
        return imageValue;
    }

    public String getTitleValue() {
        return titleValue;
    }

    public String getTextValue() {
        return textValue;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public String getTargetTitle() {
        return targetTitle;
    }

    public boolean isProduct() {
        return entityIdType == ENTITY_TYPE_PRODUCT;
    }
}
