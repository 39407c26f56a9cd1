/*
 * A search result screen that inflates its layout and turns the search box into a button that goes
 * back. It destroys the presenter field, if one is set, when its resources are released.
 */
package com.norberel.eat.store.search.result;

import android.view.View;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.store.search.display.DisplayProductFragment;

public class SearchResultActivity extends BaseActivity {
    DisplayProductFragment displayFragment;
    View searchBar;
    SearchResultContract.SearchPresenter presenter;

    @Override
    protected final void releaseResources() {
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_search_result);
        displayFragment = new DisplayProductFragment();

        searchBar = findViewById(R.id.search_input_et);
        // With touch focus turned off, a tap does not start editing the box and goes to the click
        // listener instead.
        searchBar.setFocusableInTouchMode(false);

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                popBackStackOrFinish();
            }
        });
    }
}
