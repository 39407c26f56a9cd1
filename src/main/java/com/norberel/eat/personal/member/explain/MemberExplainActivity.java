/*
 * Builds the list of membership benefits for one member level and shows it in a ListView, with a
 * footer row that opens the membership rules in a web view. The level and the row to scroll to
 * come from intent extras. Each of the level branches adds its entries in display order, each with
 * a short description and a longer explanation. One buy-card entry is then appended for every
 * level. The list goes to MemberExplainAdapter, and the footer click starts the web page through
 * StartModules.
 */
package com.norberel.eat.personal.member.explain;

import android.view.View;
import android.widget.ListView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.StoragePaths;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.personal.member.center.MemberRights;
import com.norberel.eat.widget.web.params.WebViewArgs;

import java.util.ArrayList;
import java.util.List;

public class MemberExplainActivity extends BaseActivity {

    /**
     * Kept as a field so the click listener set at the end of initLayout is attached to the same
     * view that was added as the list footer.
     */
    private View footerView;

    /**
     * Has no work to do: nothing here is registered or opened that would need undoing when the
     * activity is torn down.
     */
    @Override
    protected final void releaseResources() {

    }

    /**
     * Builds the items, attaches the footer, sets the adapter and then scrolls; the scroll has to
     * come after setAdapter so there are rows to select.
     */
    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_mmb_explain);
        setTitle(R.string.mmb_explain_title);
        // A missing extra gives 0, so the level-0 benefits show by default; a value outside 0–3
        // matches no branch and leaves only the buy-card entry.
        final int level = getIntent().getIntExtra("mmb_level", 0);
        // Position the list scrolls to once filled; the default 0 keeps the list at the top.
        final int sortIndex = getIntent().getIntExtra("expain_sort", 0);
        final ListView listView = findViewById(R.id.me_list);
        // Inflated with a null parent, so it is not attached to anything until addFooterView
        // below.
        footerView = View.inflate(this, R.layout.view_mmb_explain_footer, null);

        List<MemberRights> items = new ArrayList<>();

        // The order of items.add calls in each branch is the order the rows appear on screen.
        if (level == 0) {
            // The factory receives the short description; the longer explanation goes into
            // subtitle, which the adapter shows in its explain row.
            MemberRights gift = MemberRights.createGift(EatApplication.getInstance().getString(R.string.p_mb_lv0_gift_desc));
            gift.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv0_gift_explain);
            items.add(gift);
            MemberRights coupon = MemberRights.createCoupon(EatApplication.getInstance().getString(R.string.p_mb_lv0_fdcoupon_desc));
            coupon.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv0_fdcoupon_explain);
            items.add(coupon);

            MemberRights discount = MemberRights.createDiscount(EatApplication.getInstance().getString(R.string.p_mb_lv0_discount_desc));
            discount.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv0_discount_explain);
            items.add(discount);
            MemberRights points = MemberRights.createPoints(EatApplication.getInstance().getString(R.string.p_mb_lv0_points_desc));
            points.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv0_points_explain);
            items.add(points);
        } else if (level == 1) {
            MemberRights recash = MemberRights.createRecash(EatApplication.getInstance().getString(R.string.p_mb_lv1_recash_desc));
            recash.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv1_recash_explain);
            items.add(recash);
            MemberRights gift = MemberRights.createGift(EatApplication.getInstance().getString(R.string.p_mb_lv1_gift_desc));
            gift.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv1_gift_explain);
            items.add(gift);
            MemberRights express = MemberRights.createExpress(EatApplication.getInstance().getString(R.string.p_mb_lv1_express_desc));
            express.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv1_express_explain);
            items.add(express);
            MemberRights experience = MemberRights.createExperience(EatApplication.getInstance().getString(R.string.p_mb_lv1_eart_desc));
            experience.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv1_eart_explain);
            items.add(experience);
            MemberRights coupon = MemberRights.createCoupon(EatApplication.getInstance().getString(R.string.p_mb_lv1_fdcoupon_desc));
            coupon.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv1_fdcoupon_explain);
            items.add(coupon);

            MemberRights discount = MemberRights.createDiscount(EatApplication.getInstance().getString(R.string.p_mb_lv1_discount_desc));
            discount.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv1_discount_explain);
            items.add(discount);
            // Levels 1, 2 and 3 reuse the level-0 points strings, so the points row reads the same
            // at every level.
            MemberRights points = MemberRights.createPoints(EatApplication.getInstance().getString(R.string.p_mb_lv0_points_desc));
            points.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv0_points_explain);
            items.add(points);
        } else if (level == 2) {
            MemberRights recash = MemberRights.createRecash(EatApplication.getInstance().getString(R.string.p_mb_lv2_recash_desc));
            recash.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv2_recash_explain);
            items.add(recash);

            MemberRights express = MemberRights.createExpress(EatApplication.getInstance().getString(R.string.p_mb_lv2_express_desc));
            express.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv2_express_explain);
            items.add(express);
            MemberRights coupon = MemberRights.createCoupon(EatApplication.getInstance().getString(R.string.p_mb_lv2_fdcoupon_desc));
            coupon.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv2_fdcoupon_explain);
            items.add(coupon);
            MemberRights discount = MemberRights.createDiscount(EatApplication.getInstance().getString(R.string.p_mb_lv2_discount_desc));
            discount.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv2_discount_explain);
            items.add(discount);
            MemberRights points = MemberRights.createPoints(EatApplication.getInstance().getString(R.string.p_mb_lv0_points_desc));
            points.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv0_points_explain);
            items.add(points);

        } else if (level == 3) {
            MemberRights recash = MemberRights.createRecash(EatApplication.getInstance().getString(R.string.p_mb_lv3_recash_desc));
            recash.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv3_recash_explain);
            items.add(recash);
            MemberRights gift = MemberRights.createGift(EatApplication.getInstance().getString(R.string.p_mb_lv3_gift_desc));
            gift.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv3_gift_explain);
            items.add(gift);
            MemberRights express = MemberRights.createExpress(EatApplication.getInstance().getString(R.string.p_mb_lv3_express_desc));
            express.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv3_express_explain);
            items.add(express);
            MemberRights experience = MemberRights.createExperience(EatApplication.getInstance().getString(R.string.p_mb_lv3_eart_desc));
            experience.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv3_eart_explain);
            items.add(experience);
            MemberRights coupon = MemberRights.createCoupon(EatApplication.getInstance().getString(R.string.p_mb_lv3_fdcoupon_desc));
            coupon.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv3_fdcoupon_explain);
            items.add(coupon);

            MemberRights discount = MemberRights.createDiscount(EatApplication.getInstance().getString(R.string.p_mb_lv3_discount_desc));
            discount.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv3_discount_explain);
            items.add(discount);
            MemberRights points = MemberRights.createPoints(EatApplication.getInstance().getString(R.string.p_mb_lv0_points_desc));
            points.subtitle = EatApplication.getInstance().getString(R.string.p_mb_lv0_points_explain);
            items.add(points);
        }
        // Created without a benefit kind; title and subtitle are filled directly and the entry is
        // added after every branch, so the list always has at least this one row.
        final MemberRights inPoints = MemberRights.create();
        inPoints.title = getString(R.string.p_mb_buycard_way);
        inPoints.subtitle = getString(R.string.p_mb_buycard_way_explain);
        items.add(inPoints);
        // Added before setAdapter, because ListView on older Android versions only accepts header
        // and footer views before an adapter is set.
        listView.addFooterView(footerView);
        listView.setAdapter(new MemberExplainAdapter(items));
        // The index follows the order of the adds above; for example, at level 2 an index of 1
        // selects the express row.
        listView.setSelection(sortIndex);
        // Footer opens the membership rules web page
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                WebViewArgs webViewArgs = new WebViewArgs();
                webViewArgs.showTitle = true;
                webViewArgs.title = getString(R.string.p_mb_rules);
                // The rules page loads the address held in StoragePaths.WebUrls.couponExplainUrl.
                webViewArgs.url = StoragePaths.WebUrls.couponExplainUrl;
                StartModules.startWebView(MemberExplainActivity.this, webViewArgs, StartModules.REQUESTCODE_NORESULT);
            }
        });
    }


}
