/*
 * Hosts the coupon picker for a checkout. It reads CouponCheckoutParams from the intent and builds
 * two FillOrderCouponFragment pages that differ only in couponAvailable. The tab headers and the
 * ViewPager are kept in step through onPageSelected. Header counts come from checkoutCoupon, using
 * product-cash counts when type is 0 and express-fee counts otherwise. The first page opens only
 * when its usable count is positive. The header back button returns RESULT_OK with a false
 * selection flag, and the right button opens a help web page.
 */
package com.norberel.eat.store.orderfill.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.StoragePaths;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.store.params.CouponCheckoutParams;
import com.norberel.eat.widget.tab.FragmentTabAdapter;
import com.norberel.eat.widget.web.params.WebViewArgs;

public class FillOrderCouponActivity extends BaseActivity implements View.OnClickListener {

    private CouponCheckoutParams couponArgs;
    private View usableTab;
    private View unusableTab;
    private TextView unusableCountText;
    private TextView usableCountText;

    private ViewPager viewPager2;

    private int usableCount;
    private int unusableCount;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_fillorder_coupon);
        final Intent intent = getIntent();
        // The extra must be present, because couponArgs is dereferenced on the next line.
        couponArgs = (CouponCheckoutParams) intent.getSerializableExtra("k_coupon_fillorder");
        // Type 1 gets the express-coupon title; any other value gets the general title.
        if (couponArgs.type == 1) {
            setTitle(R.string.use_express_coupon);
        } else {
            setTitle(R.string.use_coupon);
        }
        usableTab = findViewById(R.id.fillorder_coupon_uslayout);
        unusableTab = findViewById(R.id.fillorder_coupon_dslayout);
        usableCountText = findViewById(R.id.fillorder_coupon_useablenum);
        unusableCountText = findViewById(R.id.fillorder_coupon_unuseablenum);
        viewPager2 = findViewById(R.id.fillorder_coupon_pager);

        usableTab.setOnClickListener(this);
        unusableTab.setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);
        ImageView button = findViewById(R.id.header_right_btn);
        button.setVisibility(View.VISIBLE);
        button.setImageResource(R.drawable.what_use_guide);
        button.setOnClickListener(this);

        final SparseArray<Fragment> fragments = new SparseArray<>();
        for (int i = 0; i < 2; i++) {
            Fragment fragment = new FillOrderCouponFragment();
            Bundle args = new Bundle();
            // Each page gets a new params object built field by field, so overwriting
            // couponAvailable below leaves couponArgs and the other page untouched; checkoutCoupon
            // and couponBenefits are still shared references.
            CouponCheckoutParams tabArgs = new CouponCheckoutParams();
            tabArgs.storeId = couponArgs.storeId;
            tabArgs.checkoutId = couponArgs.checkoutId;
            tabArgs.couponAvailable = couponArgs.couponAvailable;
            tabArgs.type = couponArgs.type;
            tabArgs.checkoutCoupon = couponArgs.checkoutCoupon;
            tabArgs.couponBenefits = couponArgs.couponBenefits;
            // page 0 holds the usable coupons, page 1 the unusable ones
            if (i == 0) {
                tabArgs.couponAvailable = 0;
            } else {
                tabArgs.couponAvailable = 1;
            }
            args.putSerializable("k_coupon_fillorder", tabArgs);
            fragment.setArguments(args);
            fragments.put(i, fragment);
        }
        final FragmentTabAdapter fragmentTabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager2.setAdapter(fragmentTabAdapter);
        // With only two pages, a limit of 2 keeps both page views alive, so switching tabs does
        // not tear down and recreate either fragment's view.
        viewPager2.setOffscreenPageLimit(2);
        viewPager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Swipes and header taps both end here, which keeps the header highlight matching
                // the visible page.
                updateTabSelection(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        bindViewPager(viewPager2);

        // Example: type 0 with cashProductUsableCount 3 and cashProductDisableCount 1 shows 3 and
        // 1 and opens page 0; a usable count of 0 opens page 1; a null checkoutCoupon shows 0 and
        // 0 and opens page 1.
        final int useCount;
        if (couponArgs.checkoutCoupon != null) {
            if (couponArgs.type == 0) {
                useCount = couponArgs.checkoutCoupon.cashProductUsableCount;
            } else {
                useCount = couponArgs.checkoutCoupon.expressFeeUsableCount;
            }
        } else {
            useCount = 0;
        }

        final int unuseCount;
        if (couponArgs.checkoutCoupon != null) {
            if (couponArgs.type == 0) {
                unuseCount = couponArgs.checkoutCoupon.cashProductDisableCount;
            } else {
                unuseCount = couponArgs.checkoutCoupon.expressFeeDisableCount;
            }
        } else {
            unuseCount = 0;
        }
        usableCount = useCount;
        unusableCount = unuseCount;
        usableCountText.setText(getString(R.string.curr_useable_num, String.valueOf(useCount)));
        unusableCountText.setText(getString(R.string.curr_unuseable_num, String.valueOf(unuseCount)));
        if (useCount > 0) {
            viewPager2.setCurrentItem(0);
            // Called explicitly because setCurrentItem to the page that is already current, page 0
            // at start, does not fire onPageSelected.
            updateTabSelection(0);
        } else {
            viewPager2.setCurrentItem(1);
            updateTabSelection(1);
        }

    }

    @Override
    protected void releaseResources() {

    }

    /**
     * Exactly one header is selected; any position other than 0 selects the second.
     */
    final void updateTabSelection(int selectPos) {
        if (selectPos == 0) {
            usableTab.setSelected(true);
            unusableTab.setSelected(false);
        } else {
            usableTab.setSelected(false);
            unusableTab.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // A header tap only moves the pager; the highlight follows through onPageSelected.
        if (id == R.id.fillorder_coupon_uslayout) {
            viewPager2.setCurrentItem(0);
        } else if (id == R.id.fillorder_coupon_dslayout) {
            viewPager2.setCurrentItem(1);
            if (couponArgs.type == 0) {
                // The category attribute depends on type, but the value sent is the usable count
                // in both cases.
                trackEventWithAttrs("OrderCouponClickUnusable", "GoodCoupon",
                        "Unusable", String.valueOf(usableCount));
            } else {
                trackEventWithAttrs("OrderCouponClickUnusable", "DeliveryCoupon",
                        "Unusable", String.valueOf(usableCount));
            }
        } else if (id == R.id.header_back) {
            Intent backResult = new Intent();
            backResult.putExtra("k_result_select_coupon", false);
            // The result is set before onBackPressed finishes the activity, so the caller receives
            // RESULT_OK with the flag false.
            setResult(Activity.RESULT_OK, backResult);
            onBackPressed();
        } else if (id == R.id.header_right_btn) {
            WebViewArgs args = new WebViewArgs();
            args.url = StoragePaths.WebUrls.couponExplainUrl;
            args.title = getString(R.string.coupons_desc);
            args.showHeader = true;
            args.showTitle = true;
            args.showProgressBar = true;
            StartModules.startWebView(this, args, StartModules.REQUESTCODE_NORESULT);
            trackEventWithLabel("OrderCouponHelp", "GoodCoupon");
        }
    }
}
