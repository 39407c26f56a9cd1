/*
 * Maps a membership card type (0 free, 1 white, 2 red, 3 black) to the app's display data for that
 * level: a list of benefit entries built from string resources, a level name, and a configured
 * member card fragment. Every method handles only types 0 to 3. Any other value gets an empty list
 * or an empty name rather than an error. All resource lookups go through the application instance,
 * so these methods need the application to exist.
 */
package com.norberel.eat.personal.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.personal.member.card.MemberCardFragment;
import com.norberel.eat.personal.member.center.MemberRights;

import java.util.ArrayList;
import java.util.List;

public final class MemberHelper {

    /**
     * Builds a fresh list on each call, in insertion order. The free level has three entries
     * (coupon, discount, points), and each paid level has five (recash, coupon, express, points,
     * discount), e.g. cardType 2 gives five red-card entries. An unknown type such as 4 returns an
     * empty list.
     */
    public static List<MemberRights> getMemberBenefits(int cardType) {
        List<MemberRights> rights = new ArrayList<>();
        if (cardType == 0) {
            // free level
            rights.add(MemberRights.createCoupon(EatApplication.getInstance().getString(R.string.p_mb_lv0_fdcoupon_sm_desc)));
            rights.add(MemberRights.createDiscount(EatApplication.getInstance().getString(R.string.p_mb_lv0_discount_sm_desc)));
            rights.add(MemberRights.createPoints(EatApplication.getInstance().getString(R.string.p_mb_lv0_points_sm_desc)));
        } else if (cardType == 1) {
            // white card
            rights.add(MemberRights.createRecash(EatApplication.getInstance().getString(R.string.p_mb_lv1_recash_sm_desc)));
            rights.add(MemberRights.createCoupon(EatApplication.getInstance().getString(R.string.p_mb_lv1_fdcoupon_sm_desc)));
            rights.add(MemberRights.createExpress(EatApplication.getInstance().getString(R.string.p_mb_lv1_express_sm_desc)));
            // Every paid level uses the same points description resource as the free level, so
            // only the other four entries differ between white, red and black.
            rights.add(MemberRights.createPoints(EatApplication.getInstance().getString(R.string.p_mb_lv0_points_sm_desc)));
            rights.add(MemberRights.createDiscount(EatApplication.getInstance().getString(R.string.p_mb_lv1_discount_sm_desc)));
        } else if (cardType == 2) {
            // red card
            rights.add(MemberRights.createRecash(EatApplication.getInstance().getString(R.string.p_mb_lv2_recash_sm_desc)));
            rights.add(MemberRights.createCoupon(EatApplication.getInstance().getString(R.string.p_mb_lv2_fdcoupon_sm_desc)));
            rights.add(MemberRights.createExpress(EatApplication.getInstance().getString(R.string.p_mb_lv2_express_sm_desc)));
            rights.add(MemberRights.createPoints(EatApplication.getInstance().getString(R.string.p_mb_lv0_points_sm_desc)));
            rights.add(MemberRights.createDiscount(EatApplication.getInstance().getString(R.string.p_mb_lv2_discount_sm_desc)));
        } else if (cardType == 3) {
            // black card
            rights.add(MemberRights.createRecash(EatApplication.getInstance().getString(R.string.p_mb_lv3_recash_sm_desc)));
            rights.add(MemberRights.createCoupon(EatApplication.getInstance().getString(R.string.p_mb_lv3_fdcoupon_sm_desc)));
            rights.add(MemberRights.createExpress(EatApplication.getInstance().getString(R.string.p_mb_lv3_express_sm_desc)));
            rights.add(MemberRights.createPoints(EatApplication.getInstance().getString(R.string.p_mb_lv0_points_sm_desc)));
            rights.add(MemberRights.createDiscount(EatApplication.getInstance().getString(R.string.p_mb_lv3_discount_sm_desc)));
        }
        return rights;
    }

    /**
     * Packs both ints into the argument bundle under the keys "enter_type" and "enter_level". Any
     * code that reads these arguments must use the same keys, so renaming a key here changes what
     * the fragment receives.
     */
    public static Fragment newMemberCardFragment(int enterType, int memberCardType) {
        Fragment fragment = new MemberCardFragment();
        Bundle args = new Bundle();
        args.putInt("enter_type", enterType);
        args.putInt("enter_level", memberCardType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a fixed English label, not a string resource, so the name does not follow the device
     * language. Types outside 0 to 3, such as -1, return the empty string.
     */
    public static String getLevelName(int cardType) {
        String name = "";
        if (cardType == 0) {
            name = "Free";
        } else if (cardType == 1) {
            name = "White";
        } else if (cardType == 2) {
            name = "Red";
        } else if (cardType == 3) {
            name = "Black";
        }
        return name;
    }
}
