/*
 * Hosts a single ProductListFragment in this activity's layout. The launching intent's extras
 * become the fragment's arguments, which is where the fragment reads its ProductListParams;
 * nothing is held that needs releasing.
 */
package com.norberel.eat.store.productlist;

import android.support.v4.app.Fragment;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;

public class ProductListActivity extends BaseActivity {

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_product_list);
        Fragment fragment = new ProductListFragment();
        // The fragment reads ProductListParams from these arguments in onViewCreated, so the
        // intent extras must carry that entry.
        fragment.setArguments(getIntent().getExtras());
        replaceFragment(fragment, R.id.product_list_fl);
    }

    @Override
    protected final void releaseResources() {
    }
}
