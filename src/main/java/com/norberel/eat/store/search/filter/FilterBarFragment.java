/*
 * A Fragment subclass whose hooks do nothing: releaseViews is empty and createContentView returns
 * null, so it provides no content view of its own.
 */
package com.norberel.eat.store.search.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norberel.base.BaseFragment;

public class FilterBarFragment extends BaseFragment {

    @Override
    protected final void releaseViews() {

    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }
}
