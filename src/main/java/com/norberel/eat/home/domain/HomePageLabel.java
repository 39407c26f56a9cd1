/*
 * Models one label from the home top bar: a name, a target type, a priority and a target value.
 * The target type picks a web page or a native page, opened inside the home page or as a new page,
 * through the four TYPE constants and their isX tests. isHomeNative, isCategory and
 * isProductDetails pass targetValue to ModuleGotoHelper, so their results depend on that value
 * alone and not on targetType.
 */
package com.norberel.eat.home.domain;

import com.norberel.eat.global.gotoo.ModuleGotoHelper;

/**
 * 首页顶部的标签
 */
public class HomePageLabel {

    /** 网页，在首页内打开 */
    public static final int TYPE_WEBPAGE_SELF = 1;
    /** 原生页面，在首页内打开 */
    public static final int TYPE_NATIVEPAGE_SELF = 2;
    /** 网页，新开页面 */
    public static final int TYPE_WEBPAGE_NEW = 3;
    /** 原生页面，新开页面 */
    public static final int TYPE_NATIVEPAGE_NEW = 4;

    private String labelName;
    /**
     * Any value outside 1 to 4 makes all four type tests false.
     */
    private int targetType;
    /**
     * Stored and returned as given; this class does not sort by it.
     */
    private int priority;
    private String targetValue;

    public HomePageLabel(String labelName, int targetType, int priority, String targetValue) {
        this.labelName = labelName;
        this.targetType = targetType;
        this.priority = priority;
        this.targetValue = targetValue;
    }

    public String getLabelName() {
        return labelName;
    }

    public int getTargetType() {
        return targetType;
    }

    public int getPriority() {
        return priority;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public boolean isWebPageSelf() {
        return targetType == TYPE_WEBPAGE_SELF;
    }

    public boolean isNativePageSelf() {
        return targetType == TYPE_NATIVEPAGE_SELF;
    }

    public boolean isWebPageNew() {
        return targetType == TYPE_WEBPAGE_NEW;
    }

    public boolean isNativePageNew() {
        return targetType == TYPE_NATIVEPAGE_NEW;
    }

    public boolean isHomeNative() {
        return ModuleGotoHelper.isHomeNative(targetValue);
    }

    public boolean isCategory() {
        return ModuleGotoHelper.isCategory(targetValue);
    }

    public boolean isProductDetails() {
        return ModuleGotoHelper.isProductDetail(targetValue);
    }
}
