package com.norberel.eat.widget.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.o;
import android.util.SparseArray;

public final class FragmentTabAdapter extends o {

    private SparseArray<Fragment> fragments;

    public FragmentTabAdapter(l fm, SparseArray<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public final Fragment H(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }
}
