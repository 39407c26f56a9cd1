/*
 * Product detail data holding titles, prices, promotion info, specifications and sale attribute
 * data, plus helpers that guard against missing fields. Banner URLs are built from productId and
 * the image count through ProductImageHelper. Sale attribute priorities are looked up by id in
 * saleAttributeTypeList. Static checks map StatusCode detail codes to sold-out, missing and
 * offline states.
 */
package com.norberel.eat.store.domain;

import android.text.TextUtils;

import com.norberel.eat.global.image.ProductImageHelper;
import com.norberel.eat.global.net.StatusCode;
import com.norberel.eat.store.cart.OrderStatusUtil;

import java.util.List;

public class ProductData {

    // 商品ID
    public long productId;

    // 大促活动标签
    public List<PromoItem> collectionPromos;

    // 单一活动
    public SinglePromoInfo simplePromoInfo;

    // 商品标题
    public String title;

    // 商品副标题
    public String subTitle;

    // 服务器当前时间
    public long serverCurrentTime;

    // 闪购提示信息
    public RemindInfo futurePromoInfo;
    private String originalPrice;
    private String salePrice;

    // 限购数量描述
    public String limitBuyContent;

    // 商品的上下架状态
    public int saleStatus;

    // 商品图片张数
    public int imgNum;

    // 各销售属性对应的商品
    public List<Product> products;

    // other
    public List<Specification> specifications;

    // 主商品分类名称
    public String categoryName;

    // 分类路经
    // 1,2,3
    public String categoryPath;


    // 品牌
    public String brand;

    // 产地
    public String originPlace;

    // 货期
    // 2-3天
    public String deliveryService;

    // 服务说明（物流说明)
    public String expressPolicy;

    public String fixedDesc1;

    public String fixedDesc2;

    public String fixedDesc3;

    public String fixedDesc4;

    // sale attribute types priority
    public List<SaleAttrPriority> saleAttributeTypeList;

    // storeId
    public String storeId;

    public static final int PROMO_NO = 0;
    public static final int PROMO_YES = 1;


    /**
     * String.valueOf on a String returns that same string, so this only maps null to "", as
     * getOriginalPrice does.
     */
    public String getSalePrice() {
        return salePrice == null ? "" : String.valueOf(salePrice);
    }

    public String getOriginalPrice() {
        return originalPrice == null ? "" : String.valueOf(originalPrice);
    }

    public boolean isSpecificationsEmpty() {
        return specifications == null || specifications.size() == 0;
    }


    public boolean isSaleAttrTypesEmpty() {
        return saleAttributeTypeList == null || saleAttributeTypeList.isEmpty();
    }

    public boolean isPromoListEmpty() {
        return collectionPromos == null || collectionPromos.isEmpty();
    }

    public boolean isSinglePromo() {
        return simplePromoInfo != null;
    }

    // 获取商品轮播图地址
    public String[] getBannerArrs() {
        // getImgNum never returns less than 1, so at least one banner URL is built. Image indexes
        // start at 1, so imgNum 3 gives URLs for images 1, 2 and 3.
        int imgNum = getImgNum();
        if (imgNum <= 0) {
            return null;
        }

        String[] arrs = new String[imgNum];
        for (int i = 0; i < imgNum; i++) {
            arrs[i] = ProductImageHelper.getProductDetailBannerUrl(productId, i + 1);
        }

        return arrs;
    }

    /**
     * Treats a zero or negative image count as a single image.
     */
    public int getImgNum() {
        return imgNum <= 0 ? 1 : imgNum;
    }

    /**
     * Linear search returning the first entry whose attributeId equals attrTypeId. It returns null
     * when the list is null, empty or has no match. attrTypeId must not be null, because equals is
     * called on it.
     */
    public SaleAttrPriority getSaleAttrPriority(String attrTypeId) {
        SaleAttrPriority result = null;

        if (!isSaleAttrTypesEmpty()) {
            for (int i = 0, len = saleAttributeTypeList.size(); i < len; i++) {
                result = saleAttributeTypeList.get(i);

                if (attrTypeId.equals(result.attributeId)) {
                    break;
                }

                result = null;
            }
        }

        return result;
    }

    /**
     * The unsale, inventory and not-exist codes all count as sold out, so every status isNotExist
     * accepts is also accepted here.
     */
    public static boolean isSellout(int status) {
        return status == StatusCode.CODE_DETAIL_UNSALE || status == StatusCode.CODE_DETAIL_INVENTORY
                || status == StatusCode.CODE_DETAIL_NOTEXIST;
    }

    public static boolean isNotExist(int status) {
        return status == StatusCode.CODE_DETAIL_NOTEXIST;
    }

    public static boolean isOnlyOffLine(int status) {
        return status == StatusCode.CODE_DETAIL_OFFLINE;
    }

    /**
     * Requires futurePromoInfo to be present; the decision on its activitySubType is left to
     * OrderStatusUtil.isStatus10.
     */
    public boolean hasSeckill() {
        return futurePromoInfo != null && OrderStatusUtil.isStatus10(futurePromoInfo.activitySubType);
    }

    // 单一活动
    public static class SinglePromoInfo {

        public long activityId;

        // 活动名称
        public String promoActivityName;

        // 活动类型(来自运营平台)
        public int activitySubType;

        // 活动开始时间
        public long activityStartTime;

        // 活动结束时间
        public long acitivityEndTime;

    }

    // 促销条目数据对象
    public static class PromoItem {

        // 活动ID
        public long activityId;

        // 活动名称
        public String promoActivityName;

        // 活动类型(来自运营平台)
        public int activitySubType;

    }

    public static class RemindInfo {

        // 活动ID
        public long activityId;

        // 活动名称
        public String activityName;

        public String activityPrice;

        public String getActivityPrice() {
            return TextUtils.isEmpty(activityPrice) ? "" : activityPrice;
        }

        // 活动类型
        public int activitySubType;

        // 活动开始时间
        public long activityStartDate;

        // 活动结束时间
        public long activityEndDate;

        // 活动状态
        public int activityState = -1;
    }

    /**
     * Ranks one sale attribute type; getSaleAttrPriority finds entries by attributeId.
     */
    public static class SaleAttrPriority {

        public String attributeId;

        public int attributeTypePriority;
    }

}
