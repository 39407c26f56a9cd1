/*
 * Hosts a four-page ViewPager of OrderListFragment pages with a matching row of four tab labels
 * and underline views, and keeps the highlighted tab and the shown page in step. initLayout reads
 * the launch status from the Intent and builds one fragment per page, each given its own status
 * type plus the launch status. It then picks the first tab through tabIndexByStatus. Swipes
 * (onPageSelected) and label clicks (onClick) both go through selectTab, which recolours the
 * labels, shows one underline and moves the pager.
 */
package com.norberel.eat.personal.order.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.widget.tab.FragmentTabAdapter;

/**
 * 订单列表
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener {
    // 各页签对应的订单状态类型
    private int[] statusTypes = {5, 0, 1, 2, 6};
    //0全部、1待支付、2待发货、3待确认收货
    private int[] tabIndexByStatus = {1, 2, 3, 0, 0, 0, 4};

    private TextView allTab;
    private TextView unpayTab;
    private TextView unsendTab;
    private TextView unrecvTab;

    private View allSlide;
    private View unpaySlide;
    private View unsendSlide;
    private View unrecvSlide;

    private int selectedColor;
    private int unselectedColor;

    private ViewPager pager;
    private FragmentTabAdapter tabAdapter;
    /**
     * Launch status from the Intent; it stays -1 until initLayout reads it, and a missing value is
     * replaced by 5 before it is used as an index.
     */
    private int statusType = -1;

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_orderlist);
        setTitle(R.string.orderlist_title);
        Intent data = getIntent();
        if (data != null) {
            statusType = data.getIntExtra("statusType", -1);
            // A missing or -1 extra falls back to 5, which tabIndexByStatus maps to page 0, the
            // first tab.
            if (statusType == -1) {
                statusType = 5;
            }
            pager = findViewById(R.id.order_list_pager);
            allTab = findViewById(R.id.order_list_all);
            unpayTab = findViewById(R.id.order_list_unpay);
            unsendTab = findViewById(R.id.order_list_unsend);
            unrecvTab = findViewById(R.id.order_list_unrecv);

            allSlide = findViewById(R.id.order_list_all_slide);
            unpaySlide = findViewById(R.id.order_list_unpay_slide);
            unsendSlide = findViewById(R.id.order_list_unsend_slide);
            unrecvSlide = findViewById(R.id.order_list_unrecv_slide);

            selectedColor = getResources().getColor(R.color.color_d42a1d);
            unselectedColor = getResources().getColor(R.color.color_333333);

            SparseArray<Fragment> fragmentSparseArray = new SparseArray<>();
            Fragment orderListFragment;
            // Only the first four entries of statusTypes are used, one per page; every page also
            // gets the launch status so it can tell whether it is the page to load at once.
            for (int i = 0; i < 4; i++) {
                orderListFragment = new OrderListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("statusType", statusTypes[i]);
                bundle.putInt("curStatus", statusType);
                orderListFragment.setArguments(bundle);
                fragmentSparseArray.put(i, orderListFragment);
            }
            tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragmentSparseArray);
            pager.setAdapter(tabAdapter);
            // A limit of 4 with four pages keeps every page's fragment alive, so switching tabs
            // does not rebuild lists already loaded.
            pager.setOffscreenPageLimit(4);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Swipes route through selectTab so the labels and underline follow the page.
                    selectTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            bindViewPager(pager);

            // Example: statusType 1 gives tabIndexByStatus[1] = 2, so the third label is
            // highlighted and page 2 is shown; no extra gives 5 and then page 0.
            int selectIndex = tabIndexByStatus[statusType];
            selectTab(selectIndex);

            allTab.setOnClickListener(this);
            unpayTab.setOnClickListener(this);
            unsendTab.setOnClickListener(this);
            unrecvTab.setOnClickListener(this);

        } else {
            // Without an Intent no page is built, so the user is told the parameters are wrong and
            // the screen closes.
            ToastUtils.showToast(this, R.string.params_error);
            finish();
        }
    }

    @Override
    protected final void releaseResources() {

    }

    /**
     * The tab index runs 0 to 3 to match the pager pages; one index sets the label colour, the
     * visible underline and the current item, so the three stay in step.
     */
    final void selectTab(int selectIndex) {
        TextView[] tabs = {allTab, unpayTab, unsendTab, unrecvTab};
        TextView tab;
        for (int i = 0; i < 4; i++) {
            tab = tabs[i];
            tab.setTextColor(i == selectIndex ? selectedColor : unselectedColor);
        }

        View[] slides = {allSlide, unpaySlide, unsendSlide, unrecvSlide};
        View slide;
        for (int i = 0; i < 4; i++) {
            slide = slides[i];
            // INVISIBLE rather than GONE keeps each underline's space, so the tab row does not
            // shift when the selection moves.
            slide.setVisibility(i == selectIndex ? View.VISIBLE : View.INVISIBLE);
        }

        pager.setCurrentItem(selectIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_list_all:
                selectTab(0);
                break;

            case R.id.order_list_unpay:
                selectTab(1);
                break;

            case R.id.order_list_unsend:
                selectTab(2);
                break;

            case R.id.order_list_unrecv:
                selectTab(3);
                break;

            // Any other view id falls back to the first tab.
            default:
                selectTab(0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs; it reads the same status-change extra that OrderListFragment checks for its
        // detail request.
        logInfo(" onActivityResult " + requestCode + "," + resultCode + "," + (data != null ? data.getBooleanExtra("k_etail_status_change", false) : false));
    }
}
