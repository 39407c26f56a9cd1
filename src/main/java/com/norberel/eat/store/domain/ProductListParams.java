/*
 * Query and display settings for a product list: how the list was entered, which category,
 * activity or coupon it covers, paging, sort order, and whether the header, cart and filter bar
 * show. The obtain factories set the entry type and id for the three entry kinds. reset restores
 * paging and sort before a fresh load.
 */
package com.norberel.eat.store.domain;

import java.io.Serializable;
import java.util.List;

public class ProductListParams implements Serializable {
    // tag
    public static final String K_PRODUCTLIST_PARAMS = "ProductListParams";

    // 默认排序方式
    public static final int T_SORT_NONE = 2;
    // 销量降序
    public static final int T_SORT_SALE_DESC = 10;
    // 销量升序
    public static final int T_SORT_SALE_ASC = 3;
    // 价格降序
    public static final int T_SORT_PRICE_DESC = 20;
    // 价格升序
    public static final int T_SORT_PRICE_ASC = 21;

    // 列表排序方式，默认无排序
    private int searchSort = T_SORT_NONE;

    // 当前拉取的页码
    private int pageIndex;

    // 每页拉取的数量
    private int pageCount;

    // enterType
    private int enterType;

    // type NORMAL
    private long categoryId;

    // type
    private long activityId;

    // type 多个活动查询标示
    private String promoSet;

    private List<OutCategoryData> categoryData;

    private String title;

    /**
     * By default the header and cart are shown and the filter bar is hidden until a setter changes
     * them.
     */
    private boolean isShowHeader = true;

    private boolean isShowCart = true;

    private boolean isShowFilterBar = false;

    public List<OutCategoryData> getCategoryData() {
        return categoryData;
    }

    public void setCategoryData(List<OutCategoryData> categoryData) {
        this.categoryData = categoryData;
    }

    public int getEnterType() {
        return enterType;
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public String getPromoSet() {
        return promoSet;
    }

    public void setPromoSet(String promoSet) {
        this.promoSet = promoSet;
    }

    /**
     * Entry type 2 marks a category list, which carries the category id and uses the category name
     * as title.
     */
    public static ProductListParams obtainNormal(long categoryId, String categoryName) {
        ProductListParams params = new ProductListParams();

        params.setEnterType(2);
        params.setCategoryId(categoryId);
        params.setTitle(categoryName);

        return params;
    }

    /**
     * Entry type 3 stores the promotion's activity id. obtainCoupon uses type 4 and puts the
     * coupon id in the same activityId field, and isPromo accepts both.
     */
    public static ProductListParams obtainPromo(long activityId) {
        ProductListParams params = new ProductListParams();

        params.setEnterType(3);
        params.setActivityId(activityId);

        return params;
    }

    public static ProductListParams obtainCoupon(long id) {
        ProductListParams params = new ProductListParams();

        params.setEnterType(4);
        params.setActivityId(id);

        return params;
    }

    /**
     * True for promotion and coupon lists (types 3 and 4); a category list (type 2) or a fresh
     * object (type 0) gives false.
     */
    public boolean isPromo() {
        return enterType == 3 || enterType == 4;
    }

    public boolean isShowHeader() {
        return isShowHeader;
    }

    public void setShowHeader(boolean showHeader) {
        isShowHeader = showHeader;
    }

    public boolean isShowCart() {
        return isShowCart;
    }

    public void setShowCart(boolean showCart) {
        isShowCart = showCart;
    }

    public void setShowFilterBar(boolean showFilterBar) {
        isShowFilterBar = showFilterBar;
    }

    public boolean isShowFilterBar() {
        return isShowFilterBar;
    }

    /**
     * Before the first reset, pageIndex and pageCount are both 0; reset sets page 1, 20 entries
     * per page and the default sort T_SORT_NONE.
     */
    public void reset() {
        pageIndex = 1;
        pageCount = 20;

        searchSort = T_SORT_NONE;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getSearchSort() {
        return searchSort;
    }

    public void setSearchSort(int searchSort) {
        this.searchSort = searchSort;
    }
}
