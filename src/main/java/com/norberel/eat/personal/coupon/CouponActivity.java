/*
 * Shows the coupon list screen as three tabs (unused, used, expired), each a CouponFragment in a
 * ViewPager. Header taps and page swipes both go through selectTab, which recolors the labels and
 * counts, shows only the selected tab's indicator and moves the pager. initLayout registers the
 * activity on the default EventBus and releaseResources unregisters it. While registered, each
 * UseCounts event refreshes the three count labels and logs an analytics event for the current
 * tab. A header button opens a web page that explains coupons.
 */
package com.norberel.eat.personal.coupon;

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
import com.norberel.eat.global.event.UseCounts;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.widget.tab.FragmentTabAdapter;
import com.norberel.eat.widget.web.params.WebViewArgs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @desc 优惠券列表页
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {

    // 优惠券列表排序
    private static final int SORT_TAB_UNUSED = 0;
    /**
     * Tab indexes double as pager positions and as array indexes in selectTab, so their order must
     * stay unused, used, expired.
     */
    private static final int SORT_TAB_USED = 1;
    private static final int SORT_TAB_EXPIRED = 2;
    // 当前分类选项
    private int currentTab = SORT_TAB_UNUSED;

    /**
     * Clickable containers, one per tab, whose ids onClick maps back to a tab index.
     */
    private View unuseLayout;
    private View usedLayout;
    private View expireLayout;
    private TextView unuseTab;
    private TextView usedTab;
    private TextView expireTab;
    /**
     * Count labels sit beside the tab names and stay hidden while the count is negative.
     */
    private TextView unuseCountView;
    private TextView usedCountView;
    private TextView expireCountView;
    /**
     * Underline indicators; only the selected one is visible, and INVISIBLE keeps the others'
     * space so the header does not shift.
     */
    private View unuseSlide;
    private View usedSlide;
    private View expireSlide;

    private ViewPager pager;

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_coupon);
        setTitle(R.string.coupon_title);

        // 分类按钮
        unuseLayout = findViewById(R.id.coupon_unuse_ll);
        usedLayout = findViewById(R.id.coupon_used_ll);
        expireLayout = findViewById(R.id.coupon_expire_ll);

        unuseTab = findViewById(R.id.coupon_unuse);
        usedTab = findViewById(R.id.coupon_used);
        expireTab = findViewById(R.id.coupon_expire);

        // 各种优惠券数量
        unuseCountView = (TextView) findViewById(R.id.coupon_unuse_count);
        usedCountView = findViewById(R.id.coupon_used_count);
        expireCountView = findViewById(R.id.coupon_expire_count);

        // 各选项分隔线
        unuseSlide = findViewById(R.id.coupon_unuse_slide);
        usedSlide = findViewById(R.id.coupon_used_slide);
        expireSlide = findViewById(R.id.coupon_expiry_slide);

        // The shared header's right button is reused here as the help entry with the guide icon.
        ImageView helpBtn = findViewById(R.id.header_right_btn);
        helpBtn.setImageResource(R.drawable.what_use_guide);
        helpBtn.setOnClickListener(this);
        helpBtn.setVisibility(View.VISIBLE);
        trackEvent("MyCouponPage");

        // 分页切换
        pager = (ViewPager) findViewById(R.id.coupon_pager);

        SparseArray<Fragment> fragments = new SparseArray<>();
        // Builds one fragment per tab and passes status i + 1. For example, i = 0 gives status 1
        // (unused), the only status CouponFragment loads as soon as its view is created.
        for (int i = 0; i < 3; i++) {
            CouponFragment frag = new CouponFragment();
            Bundle args = new Bundle();
            args.putInt("coupon_status", i + 1);
            frag.setArguments(args);
            fragments.put(i, frag);
        }
        FragmentTabAdapter fta = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(fta);
        // With three pages, a limit of 3 keeps every fragment alive when swiped away, so lists are
        // not rebuilt on each swipe.
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes go through selectTab so the header highlight follows the visible page.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        bindViewPager(pager);
        unuseLayout.setOnClickListener(this);
        usedLayout.setOnClickListener(this);
        expireLayout.setOnClickListener(this);

        // Must be balanced by the unregister in releaseResources, or events would keep reaching a
        // finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coupon_unuse_ll:
                selectTab(SORT_TAB_UNUSED);
                break;
            case R.id.coupon_used_ll:
                selectTab(SORT_TAB_USED);
                break;
            case R.id.coupon_expire_ll:
                selectTab(SORT_TAB_EXPIRED);
                break;
            case R.id.header_right_btn:
                // 使用帮助
                WebViewArgs args = new WebViewArgs();
                // The help page is opened with REQUESTCODE_NORESULT, so the activity expects
                // nothing back.
                args.url = StoragePaths.WebUrls.couponExplainUrl;
                args.title = getString(R.string.coupons_desc);
                args.showHeader = true;
                args.showTitle = true;
                args.showProgressBar = true;
                StartModules.startWebView(this, args, StartModules.REQUESTCODE_NORESULT);
                trackEvent("ClickMyCouponHelp");
                break;
            // Any other clicked id falls back to the unused tab.
            default:
                selectTab(SORT_TAB_UNUSED);
                break;
        }
    }

    // 呈现分类优惠券（选中，非选中）
    final void selectTab(int currentTab) {
        // Stored so refreshTabCount logs the tab that is currently shown.
        this.currentTab = currentTab;
        TextView tabs[] = {unuseTab, usedTab, expireTab};
        TextView couponCounts[] = {unuseCountView, usedCountView, expireCountView};
        View tabSlides[] = {unuseSlide, usedSlide, expireSlide};
        // The three arrays are in tab-index order, so i matches currentTab. A value outside 0–2
        // leaves every label grey and every indicator hidden.
        for (int i = 0; i < tabs.length; i++) {
            if (currentTab == i) {
                couponCounts[i].setTextColor(getResources().getColor(R.color.color_d42a1d));
                tabs[i].setTextColor(getResources().getColor(R.color.color_d42a1d));
            } else {
                tabs[i].setTextColor(getResources().getColor(R.color.color_333333));
                couponCounts[i].setTextColor(getResources().getColor(R.color.color_333333));
            }
            tabSlides[i].setVisibility(currentTab == i ? View.VISIBLE : View.INVISIBLE);
        }
        pager.setCurrentItem(currentTab);
    }

    @Override
    protected final void releaseResources() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void refreshTabCount(UseCounts counts) {
        int unuse = counts.unuseCount;
        int used = counts.usedCount;
        int expiry = counts.expireCount;
        setCountText(unuseCountView, unuse);
        setCountText(usedCountView, used);
        setCountText(expireCountView, expiry);
        // Only the current tab's count is logged. For example, on the used tab with usedCount 4 it
        // sends "used", "UsedNum", "4".
        if (currentTab == SORT_TAB_UNUSED) {
            trackEventWithAttrs("ClickMyCouponList", "unused", "UsableNum",
                    String.valueOf(unuse));
        } else if (currentTab == SORT_TAB_USED) {
            trackEventWithAttrs("ClickMyCouponList", "used", "UsedNum",
                    String.valueOf(used));
        } else if (currentTab == SORT_TAB_EXPIRED) {
            trackEventWithAttrs("ClickMyCouponList", "expired", "ExpiredNum",
                    String.valueOf(expiry));
        }
    }

    private static void setCountText(TextView textView, int count) {
        // A negative count hides the label, while zero still shows "(0)". A count of 5 shows
        // "(5)".
        if (count < 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(String.format("(%d)", count));
            textView.setVisibility(View.VISIBLE);
        }
    }
}
