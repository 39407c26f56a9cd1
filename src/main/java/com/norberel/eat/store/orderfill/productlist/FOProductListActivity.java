/*
 * Shows the checkout items passed in the launching intent as a vertical list through
 * ProductListAdapter. The CheckoutParams extra sets both the title string and whether rows show
 * prices or expiry messages, so the intent must carry it under "k_fillorder_products".
 */
package com.norberel.eat.store.orderfill.productlist;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.store.params.CheckoutParams;

/**
 * 商品清单
 */
public class FOProductListActivity extends BaseActivity {


    private RecyclerView productRecyclerView;
    private ProductListAdapter adapter;

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_fo_products);
        CheckoutParams checkoutParams = (CheckoutParams) getIntent().getSerializableExtra("k_fillorder_products");

        // 标题
        if (checkoutParams.fromCart) {
            setTitle(getString(R.string.product_list_num, String.valueOf(checkoutParams.totalCount)));
        } else {
            setTitle(getString(R.string.invalidproduct_list_num, String.valueOf(checkoutParams.totalCount)));
        }

        // 商品列表
        productRecyclerView = (RecyclerView) findViewById(R.id.fo_products_recyclerview);
        productRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProductListAdapter();
        productRecyclerView.setAdapter(adapter);
        // valid is copied from fromCart, so items not from the cart show their expiry message
        // instead of a price. notifyDataSetChanged is needed because these fields are set after
        // setAdapter, while items was still null and getItemCount returned 0.
        adapter.valid = checkoutParams.fromCart;
        adapter.items = checkoutParams.items;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected final void releaseResources() {

    }
}
