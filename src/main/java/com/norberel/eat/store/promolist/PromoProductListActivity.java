/*
 * Shows a product list screen by inflating its layout and placing a ProductListFragment, with the
 * launching intent's extras as its arguments, into the root container.
 */
package com.norberel.eat.store.promolist;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.store.productlist.ProductListFragment;

public class PromoProductListActivity extends BaseActivity {
    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_promo_productlist);
        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(getIntent().getExtras());
        replaceFragment(fragment, R.id.promo_productlist_rootlayout);
    }

    @Override
    protected final void releaseResources() {

    }
}
