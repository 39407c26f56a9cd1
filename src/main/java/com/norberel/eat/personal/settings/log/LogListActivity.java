/*
 * Scans the error-log directory, splits its files into two shared static lists on LogFiles, and
 * shows them on a two-page ViewPager with one tab view per page. The lists must be filled before
 * the fragments build their views, because each LogListFragment reads its list from LogFiles
 * rather than receiving files. Tab clicks and page swipes both go through selectTab, which keeps
 * currentTab, the selected tab views and the pager page in step.
 */
package com.norberel.eat.personal.settings.log;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.StoragePaths;
import com.norberel.eat.global.log.LogFileComparator;
import com.norberel.eat.global.log.LogFiles;
import com.norberel.eat.widget.tab.FragmentTabAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class LogListActivity extends BaseActivity implements View.OnClickListener {

    private View crashTab;
    private View interfaceTab;
    private ViewPager pager;
    /**
     * Starts at 0, so the crash page is shown first.
     */
    private int currentTab = 0;

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_log_list);
        setTitle(R.string.log_list_title);
        File dir = StoragePaths.getErrorLogDir();
        // When the directory is missing, the lists are neither created nor cleared, so the
        // fragments see whatever LogFiles already held, possibly null.
        if (dir.exists() && dir.isDirectory()) {
            // Existing list objects are cleared rather than replaced, so any holder of the old
            // reference sees the new contents.
            if (LogFiles.logFiles == null) {
                LogFiles.logFiles = new ArrayList<File>();
            } else {
                LogFiles.logFiles.clear();
            }
            if (LogFiles.sortedLogFiles == null) {
                LogFiles.sortedLogFiles = new ArrayList<File>();
            } else {
                LogFiles.sortedLogFiles.clear();
            }
            File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                // Sorting before the split keeps both lists in the comparator's order.
                Arrays.sort(files, new LogFileComparator());
                for (int i = 0; i < files.length; i++) {
                    // Null entries, files gone since listing, directories and nameless entries are
                    // skipped; names with neither prefix land in no list.
                    if (files[i] == null || !files[i].exists() || files[i].isDirectory()
                            || TextUtils.isEmpty(files[i].getName())) {
                        continue;
                    }
                    // "error_" files are crash logs, "log_" files are interface logs
                    if (files[i].getName().startsWith("error_")) {
                        LogFiles.logFiles.add(files[i]);
                    } else if (files[i].getName().startsWith("log_")) {
                        LogFiles.sortedLogFiles.add(files[i]);
                    }
                }
            }
        }
        crashTab = findViewById(R.id.tab_log_crash);
        interfaceTab = findViewById(R.id.tab_log_interface);
        pager = findViewById(R.id.log_list_pager);

        crashTab.setOnClickListener(this);
        interfaceTab.setOnClickListener(this);
        // The SparseArray key is the page position: page 0 gets logType 0 and page 1 gets logType
        // 1.
        SparseArray<Fragment> array = new SparseArray<Fragment>();
        LogListFragment fragment = new LogListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("logType", 0);
        fragment.setArguments(bundle);
        array.put(0, fragment);
        LogListFragment interFragment = new LogListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("logType", 1);
        interFragment.setArguments(bundle2);
        array.put(1, interFragment);
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), array);
        pager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild a fragment.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public final void onPageSelected(int position) {
                // A swipe routes through selectTab so the tab views follow the page.
                selectTab(position);
            }

            @Override
            public final void onPageScrollStateChanged(int state) {

            }
        });
        bindViewPager(pager);
        selectTab(currentTab);
    }

    final void selectTab(int position) {
        // Any position other than 0 is treated as the interface tab.
        currentTab = position;
        if (currentTab == 0) {
            crashTab.setSelected(true);
            interfaceTab.setSelected(false);
        } else {
            interfaceTab.setSelected(true);
            crashTab.setSelected(false);
        }
        // Also moves the pager when the call came from a tab click.
        pager.setCurrentItem(currentTab);
    }

    @Override
    public void onClick(View v) {
        // Tab ids map to the same positions the fragments were stored under.
        switch (v.getId()) {
            case R.id.tab_log_crash:
                selectTab(0);
                break;
            case R.id.tab_log_interface:
                selectTab(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected final void releaseResources() {

    }
}
