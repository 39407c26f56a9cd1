/*
 * Shows two order lists as pages of a ViewPager, each an OrderListFragment given a different
 * status value, with two tab views above them. The starting page comes from the launching intent.
 * Tab clicks and page swipes both go through selectTab, which keeps the tab highlight, the
 * entryIndex field and the pager's current page in step.
 */
package com.norberel.eat.personal.invoice.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.personal.order.list.OrderListFragment;
import com.norberel.eat.widget.tab.FragmentTabAdapter;

public class InvoiceListActivity extends BaseActivity implements View.OnClickListener {

    private View tabEnableOrders;
    private View tabApplyRecords;

    private ViewPager invoicePager;

    /**
     * Index of the page shown, 0 for the first list and 1 for the second. It is read from the
     * intent and then overwritten by every selectTab call.
     */
    private int entryIndex = 0;

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_invoice_list);
        setTitle(R.string.invoice_orders);

        // Without the extra the activity opens on page 0.
        if (getIntent() != null && getIntent().hasExtra("k_invoice_list_entry")) {
            entryIndex = getIntent().getIntExtra("k_invoice_list_entry", 0);
        }

        tabEnableOrders = findViewById(R.id.tab_invoice_enable_orders);
        tabApplyRecords = findViewById(R.id.tab_invoice_apply_records);
        invoicePager = findViewById(R.id.invoice_list_pager);

        tabEnableOrders.setOnClickListener(this);
        tabApplyRecords.setOnClickListener(this);

        SparseArray<Fragment> fragments = new SparseArray<>();

        OrderListFragment enableFragment = new OrderListFragment();
        Bundle enableBundle = new Bundle();
        // Both keys get the same value: 7 here and 8 for the second list.
        enableBundle.putInt("statusType", 7);
        enableBundle.putInt("curStatus", 7);
        enableFragment.setArguments(enableBundle);

        fragments.put(0, enableFragment);

        OrderListFragment recordFragment = new OrderListFragment();
        Bundle recordBundle = new Bundle();
        recordBundle.putInt("statusType", 8);
        recordBundle.putInt("curStatus", 8);
        recordFragment.setArguments(recordBundle);

        fragments.put(1, recordFragment);

        FragmentTabAdapter pager = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        invoicePager.setAdapter(pager);
        // With only two pages this keeps both fragments alive, so switching tabs does not rebuild
        // a list.
        invoicePager.setOffscreenPageLimit(2);
        invoicePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update the tabs. setCurrentItem on the page already shown does not fire
                // this callback again, so there is no loop.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int value) {

            }
        });

        bindViewPager(invoicePager);

        // Applies the intent's start page once the adapter and listener are in place.
        selectTab(entryIndex);
    }

    final void selectTab(int entry) {
        entryIndex = entry;

        // Only 1 highlights the second tab; 0 and any other value highlight the first.
        if (1 == entryIndex) {
            tabEnableOrders.setSelected(false);
            tabApplyRecords.setSelected(true);
        } else {
            tabEnableOrders.setSelected(true);
            tabApplyRecords.setSelected(false);
        }

        invoicePager.setCurrentItem(entryIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_invoice_enable_orders:
                selectTab(0);
                break;
            case R.id.tab_invoice_apply_records:
                selectTab(1);
                break;

        }
    }

    @Override
    protected final void releaseResources() {

    }
}
