/*
 * Holds member details for display: level and its name, card number, validity range and whether it
 * ends soon, family day, coupon count and mobile. The getters only read the fields. clear is the
 * one method that changes state, and it puts every field back to zero, false or null, so one
 * instance can be blanked in place.
 */
package com.norberel.eat.personal.domain;

/**
 * 会员信息
 */
public class OutUserInfo {

    /** 会员等级，0 为普通用户 */
    private int level;
    private String levelName;
    private String userName;
    private String cardNo;
    /** 会员有效期，如 "2018.01.01-2019.01.01" */
    private String expireRange;
    /** 会员是否即将到期 */
    private boolean soonExprie;
    /** 家庭日，毫秒 */
    private long familyDay;
    private String familyDayType;
    private int couponCount;
    private String mobile;

    public int getLevel() {
        return level;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getUserName() {
        return userName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getExpireRange() {
        return expireRange;
    }

    /**
     * The getter is named isSoonExpire, and it returns the field soonExprie.
     */
    public boolean isSoonExpire() {
        return soonExprie;
    }

    public long getFamilyDay() {
        return familyDay;
    }

    public String getFamilyDayType() {
        return familyDayType;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * 清空所有信息
     */
    public void clear() {
        // Putting level back to 0 also makes the object read as an ordinary user, by the level
        // field's own rule.
        level = 0;
        levelName = null;
        userName = null;
        cardNo = null;
        expireRange = null;
        soonExprie = false;
        // familyDay returns to 0 milliseconds, the same value as a long that was never set.
        familyDay = 0;
        familyDayType = null;
        couponCount = 0;
        mobile = null;
    }
}
