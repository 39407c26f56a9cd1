/*
 * Serializable value holder for one membership benefit shown as a grid cell, with an icon
 * resource, a title and a target string. Each createX factory fills in the icon and title for one
 * kind of benefit and stores the given level string as target. MemberRightsAdapter displays that
 * target as the cell's description. None of these factories sets subtitle, and create() returns an
 * object with every field unset.
 */
package com.norberel.eat.personal.member.center;

import com.norberel.eat.EatApplication;
import com.norberel.eat.R;

import java.io.Serializable;

public final class MemberRights implements Serializable {
    public String title, target;
    public String subtitle;
    public int iconRes;

    public static MemberRights create() {
        return new MemberRights();
    }

    public static MemberRights createRecash(String mmbLevel) {
        MemberRights rights = new MemberRights();
        rights.iconRes = (R.drawable.mmb_rights_recash);
        rights.target = (mmbLevel);
        // The title is resolved from the application's resources when the object is built. It
        // therefore stays in the language active at that moment, even after the object is
        // serialized.
        rights.title = (EatApplication.getInstance().getString(R.string.p_mb_recash_title));
        return rights;
    }

    public static MemberRights createExpress(String mmbLevel) {
        MemberRights rights = new MemberRights();
        rights.iconRes = (R.drawable.mmb_rights_express);
        rights.target = (mmbLevel);
        rights.title = (EatApplication.getInstance().getString(R.string.p_mb_express_title));
        return rights;
    }

    public static MemberRights createGift(String mmbLevel) {
        MemberRights rights = new MemberRights();
        rights.iconRes = (R.drawable.mmb_rights_gift);
        rights.target = (mmbLevel);
        // This title and the experience title below are fixed literals, not string resources, so
        // they do not follow the app's locale.
        rights.title = ("用户开卡礼");
        return rights;
    }

    public static MemberRights createExperience(String mmbLevel) {
        MemberRights rights = new MemberRights();
        rights.iconRes = (R.drawable.mmb_rights_eart);
        rights.target = (mmbLevel);
        rights.title = ("e术体验馆");
        return rights;
    }

    public static MemberRights createCoupon(String mmbLevel) {
        MemberRights rights = new MemberRights();
        rights.iconRes = (R.drawable.mmb_rights_coupon);
        rights.target = (mmbLevel);
        rights.title = (EatApplication.getInstance().getString(R.string.p_mb_fdcoupon_title));
        return rights;
    }

    public static MemberRights createDiscount(String mmbLevel) {
        MemberRights rights = new MemberRights();
        rights.iconRes = (R.drawable.mmb_rights_discount);
        rights.target = (mmbLevel);
        rights.title = (EatApplication.getInstance().getString(R.string.p_mb_discount_title));
        return rights;
    }

    public static MemberRights createPoints(String mmbLevel) {
        MemberRights rights = new MemberRights();
        rights.iconRes = (R.drawable.mmb_rights_points);
        rights.target = (mmbLevel);
        rights.title = (EatApplication.getInstance().getString(R.string.p_mb_points_title));
        return rights;
    }
}
