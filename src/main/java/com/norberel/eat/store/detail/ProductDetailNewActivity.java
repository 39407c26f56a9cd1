/*
 * Hosts the product detail screen. It reads ProductDetailParams from the launching intent and
 * fills in the current store when none is given. It then passes the params to a new
 * ProductDetailFragment as arguments and forwards activity results to that fragment.
 */
package com.norberel.eat.store.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.store.params.ProductDetailParams;

/**
 * 商品详情界面
 */
public class ProductDetailNewActivity extends BaseActivity {
    private ProductDetailFragment productDetailFragment;

    @Override
    protected void initLayout() {

        // On API 19 and above the status bar is made translucent, so the content can draw beneath
        // it.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_product_detail);
        Intent intent = getIntent();
        // The params use the key k_product_detail_params both in the intent and in the fragment
        // arguments.
        ProductDetailParams productDetailParams = (ProductDetailParams) intent.getSerializableExtra("k_product_detail_params");
        // A store id of zero or below counts as unset, so the current store from HostConfig is
        // used instead.
        if (productDetailParams.storeId <= 0) {
            productDetailParams.storeId = HostConfig.getCurrentStoreId();
        }
        productDetailFragment = new ProductDetailFragment();
        Bundle param = new Bundle();
        param.putSerializable("k_product_detail_params", productDetailParams);
        productDetailFragment.setArguments(param);

        addFragment(productDetailFragment, R.id.productdetail_container);
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment receives every result this activity gets, whatever the request code.
        if (productDetailFragment != null) {
            productDetailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
