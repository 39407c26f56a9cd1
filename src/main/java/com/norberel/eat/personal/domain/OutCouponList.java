/*
 * Models a page of the user's coupons: a list of CouponItem entries together with separate counts
 * of expired, unused and used coupons. The counts are stored independently and are not derived
 * from the list, so they need not match its size. Each CouponItem holds the coupon's text, dates,
 * status, qualification threshold, benefit rule and activity, with integer constants naming the
 * codes these fields use. Its start and end dates are stored raw and formatted on read, while the
 * mismatch fields drive isMismatch.
 */
package com.norberel.eat.personal.domain;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norberel.common.util.DateUtils;

import java.io.Serializable;
import java.util.List;

/**代金券列表
 */
public class OutCouponList implements Serializable {

    /**
     * Gson reads this list from the key couponList; it is null, not empty, when that key is
     * absent.
     */
    @SerializedName("couponList")
    private List<CouponItem> couponItems;

    /**
     * Counts per status, kept apart from couponItems and not recomputed when the list changes.
     */
    private int expireCount;
    private int unuseCount;
    private int usedCount;

    public List<CouponItem> getCouponItems() {
        return couponItems;
    }

    public void setCouponItems(List<CouponItem> couponItems) {
        this.couponItems = couponItems;
    }

    public int getExpireCount() {
        return expireCount;
    }

    public void setExpireCount(int expireCount) {
        this.expireCount = expireCount;
    }

    public int getUnuseCount() {
        return unuseCount;
    }

    public void setUnuseCount(int unuseCount) {
        this.unuseCount = unuseCount;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    /**
     * One coupon; numeric codes for status, type and rules come from the constants below, and the
     * JSON keys id and status map to couponId and couponStatus.
     */
    public static class CouponItem implements Serializable {
        public static final String K_COUPON_STATUS = "coupon_status";

        /***---优惠对象---*****/
        public static final int T_COUPON_PRODUCT = 1;// 商品代金券
        public static final int T_COUPON_CASH = 2;// 现金代金券
        public static final int T_COUPON_EXPRESS = 3;// 运费代金券   不显示商品图片
        /***---优惠规则---*****/
        public static final int T_BENEFIT_MINUS = 0;// 金额抵扣
        public static final int T_BENEFIT_DISCOUNT = 1;// 现金代金券折扣
        /***---满足类型---*****/
        public static final int T_QUALIFICATION_NONE = 0;// 无门槛 不显示满足值
        public static final int T_QUALIFICATION_FULL = 1;// 满金额
        public static final int T_QUALIFICATION_FULLCOUNT = 2;// 满数量
        /***---商品类型---*****/
        public static final int T_COUPON_SUB_SINGLE = 0;// 单品类型
        public static final int T_COUPON_SUB_SET_FULLCUT = 1;// 套装满减
        public static final int T_COUPON_SUB_SET_FULLDISCOUNT = 2;//套装折扣

        /**
         * Values 1 to 3 match the status codes listed on couponStatus; 4 and 5 extend that range.
         */
        public static final int COUPON_STATUS_UNUSE = 1;//代金券	整型	是	1：可使用 2：已使用  3：过期
        public static final int COUPON_STATUS_USED = 2;
        public static final int COUPON_STATUS_EXPIRE = 3;
        public static final int COUPON_STATUS_CANNOT = 4;
        public static final int COUPON_STATUS_CAN = 5;// 在结算页中使用 5表示未使用又可以使用

        /**
         * The DTYPE values form the range of couponDataType, which starts at DTYPE_NONE unless
         * changed.
         */
        public static final int DTYPE_NONE = 0;
        public static final int DTYPE_MATCH = 1;
        public static final int DTYPE_MISMATCH_HEADER = 2;
        public static final int DTYPE_MISMATCH = 3;
        /**
         * Public and mutable, so callers may set it directly.
         */
        public int couponDataType = DTYPE_NONE;

        // 商品单品的代金券的商品Id
        private Long productId;

        @SerializedName("id")
        private long couponId;// 代金券id
        private String couponName;//couponName	字符串	是	代金券名称
        private String couponSubTitle;//couponSubTitle	字符串	是	代金券副标题
        private String endDate;// 结束时间
        private String startDate;// 开始时间
        private String currentDate;// 当前时间
        /**
         * Maps the JSON key status; compare it with the COUPON_STATUS constants.
         */
        @SerializedName("status")
        private int couponStatus;//status	整型	是	1：可使用 2：已使用 3：过期

        // 优惠信息
        private int expireFlag;// 是否即将过期标记，0:空串，1:即将过期
        /**
         * 达成信息（满多少钱，可使用）
         */
        private int qualificationType;// qualificationType	整型	是 0-无门槛; 1-满金额; 2-满数量
        private String qualificationValue;// qualificationValue	字符串	是 达成值，满多少钱可使用

        /**
         * 规则信息（减多少钱）
         */
        private int benefitType;// benefitType	整型	是 优惠类型，0:减钱，1:打折
        private String benefitValue;// benefitValue	字符串	是 优惠值

        /**
         * 优惠范围
         */
        private String couponIntroduce;// couponIntroduce	字符串	是 优惠简介;
        private int type;// type	整型	是 代金券优惠规则，0—减单品，1—商品券，2—套装满减，3—套装折扣 ，4-现金券，5-运费券

        private long activityId;// 活动id
        private String activityName;// activityName	字符串	是 活动名称

        /**
         * No setter exists here; an empty or null mismatchType makes isMismatch false whatever
         * mismatchValue holds.
         */
        protected String mismatchType;
        protected String mismatchValue;

        public String getCouponName() {
            return couponName;
        }

        /**
         * Returns a boxed Long, which is null when not set, so unboxing it into a long without a
         * check can throw.
         */
        public Long getProductId() {
            return productId;
        }

        public String getCouponSubTitle() {
            return couponSubTitle;
        }

        public void setCouponSubTitle(String couponSubTitle) {
            this.couponSubTitle = couponSubTitle;
        }

        public int getExpireFlag() {
            return expireFlag;
        }

        public void setExpireFlag(int expireFlag) {
            this.expireFlag = expireFlag;
        }

        public long getActivityId() {
            return activityId;
        }

        public void setActivityId(long activityId) {
            this.activityId = activityId;
        }

        public String getActivityName() {
            return activityName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public int getBenefitType() {
            return benefitType;
        }

        public void setBenefitType(int benefitType) {
            this.benefitType = benefitType;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getBenefitValue() {
            return benefitValue;
        }

        public void setBenefitValue(String benefitValue) {
            this.benefitValue = benefitValue;
        }

        public String getCouponIntroduce() {
            return couponIntroduce;
        }

        public void setCouponIntroduce(String couponIntroduce) {
            this.couponIntroduce = couponIntroduce;
        }

        /**
         * Returns the end date as yyyy.MM.dd text: a null or empty stored value gives an empty
         * string; otherwise the text is parsed as a long and passed to DateUtils.formatDate.
         */
        public String getEndDate() {
            if (TextUtils.isEmpty(endDate)) {
                return "";
            } else {
                try {
                    return DateUtils.formatDate(Long.parseLong(endDate), "yyyy.MM.dd");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        }

        /**
         * Stores raw text, whereas getEndDate returns formatted text, so passing the getter's
         * result back here stores a value that no longer parses as a number.
         */
        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public long getCouponId() {
            return couponId;
        }

        public void setCouponId(long couponId) {
            this.couponId = couponId;
        }

        public String getQualificationValue() {
            return qualificationValue;
        }

        public void setQualificationValue(String qualificationValue) {
            this.qualificationValue = qualificationValue;
        }

        /**
         * Same rules as getEndDate: empty input or unparsable text both give an empty string.
         */
        public String getStartDate() {
            if (TextUtils.isEmpty(startDate)) {
                return "";
            } else {
                try {
                    return DateUtils.formatDate(Long.parseLong(startDate), "yyyy.MM.dd");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        /**
         * Unlike the start and end dates, returned raw without formatting.
         */
        public String getCurrentDate() {
            return currentDate;
        }

        public void setCurrentDate(String currentDate) {
            this.currentDate = currentDate;
        }

        public int getCouponStatus() {
            return couponStatus;
        }

        public void setCouponStatus(int couponStatus) {
            this.couponStatus = couponStatus;
        }

        public int getQualificationType() {
            return qualificationType;
        }

        public void setQualificationType(int qualificationType) {
            this.qualificationType = qualificationType;
        }


        public String getMismatchType() {
            return mismatchType;
        }

        public String getMismatchValue() {
            return mismatchValue;
        }

        /**
         * True when mismatchType is non-null and non-empty; e.g. null or an empty string gives
         * false.
         */
        public boolean isMismatch() {
            return !TextUtils.isEmpty(mismatchType);
        }
    }
}
