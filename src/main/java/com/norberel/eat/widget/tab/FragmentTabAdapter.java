/*
 * Serves ViewPager pages from a SparseArray keyed by page position: getItem returns the fragment
 * stored under the requested position, and getCount returns the entry count. Keys are therefore
 * expected to run from 0 to size()-1.
 */
package com.norberel.eat.widget.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

public final class FragmentTabAdapter extends FragmentPagerAdapter {

    private SparseArray<Fragment> fragments;

    public FragmentTabAdapter(FragmentManager fm, SparseArray<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }
}
