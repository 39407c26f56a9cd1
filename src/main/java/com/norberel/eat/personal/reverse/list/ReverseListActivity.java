/*
 * Shows a two-page screen. Page 0 is an order list fragment built with status arguments of 6, and
 * page 1 is a ReverseListFragment of list type 1. The two tab views and the ViewPager stay in step
 * through selectTab, which both tab clicks and page swipes call. The starting page comes from the
 * k_reverse_list_entry intent extra, which defaults to 0.
 */
package com.norberel.eat.personal.reverse.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.personal.order.list.OrderListFragment;
import com.norberel.eat.widget.tab.FragmentTabAdapter;

public class ReverseListActivity extends BaseActivity implements View.OnClickListener{

    private int entryType;

    private View ordersTab;
    private View applyRecordsTab;
    private ViewPager pager;

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_reverse_list);
        setTitle(R.string.rejection_title);

        Intent intent=getIntent();
        if(intent != null){
            // When the intent is null or lacks the extra, entryType stays 0 and the orders page
            // opens first.
            entryType=intent.getIntExtra("k_reverse_list_entry",0);
        }

        trackEvent("ReturnPage");

        ordersTab=findViewById(R.id.reverse_orders);
        applyRecordsTab=findViewById(R.id.reverse_applyrecords);
        pager=findViewById(R.id.reverse_list_pager);

        ordersTab.setOnClickListener(this);
        applyRecordsTab.setOnClickListener(this);

        SparseArray<Fragment> array=new SparseArray<>();

        Fragment fragment1=new OrderListFragment();
        Bundle bundle1=new Bundle();
        bundle1.putInt("statusType",6);
        bundle1.putInt("curStatus",6);
        fragment1.setArguments(bundle1);
        array.put(0,fragment1);

        Fragment fragment2=new ReverseListFragment();
        Bundle bundle2=new Bundle();
        bundle2.putInt("k_reverse_list_type",1);
        fragment2.setArguments(bundle2);
        array.put(1,fragment2);

        FragmentTabAdapter adapter=new FragmentTabAdapter(getSupportFragmentManager(),array);
        pager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments attached, so switching tabs does
        // not rebuild either list.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Swipes go through selectTab so that the tab highlight follows the page the user
                // moved to.
                selectTab(position);
            }
        });
        bindViewPager(pager);
        selectTab(entryType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reverse_orders:
                selectTab(0);
                break;
            case R.id.reverse_applyrecords:
                selectTab(1);
                trackEvent("ApplyRecord");
                break;
            default:break;
        }
    }

    /**
     * Index 0 highlights the orders tab. Any other value highlights the apply-records tab, and the
     * pager still moves to the given index.
     */
    final void selectTab(int index){
        if(index == 0){
            ordersTab.setSelected(true);
            applyRecordsTab.setSelected(false);
        }else{
            ordersTab.setSelected(false);
            applyRecordsTab.setSelected(true);
        }
        pager.setCurrentItem(index);
    }
}
