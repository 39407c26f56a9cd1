/*
 * Hosts a ShoppingCartFragment with a back control in full-screen mode, passing those two choices
 * as boolean arguments. Activity results are forwarded on to the fragment.
 */
package com.norberel.eat.store.shopcart;

import android.content.Intent;
import android.os.Bundle;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;

/**购物车*/
public class ShoppingCartsActivity extends BaseActivity
{
    private ShoppingCartFragment cartFragment;
    @Override
    protected final void initLayout()
    {
        setContentView(R.layout.activity_shopping_carts);
        cartFragment = new ShoppingCartFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowback", true);
        bundle.putBoolean("isFullscreen", true);
        // setArguments is called before addFragment because a fragment's arguments cannot be
        // replaced once it is added and its state saved.
        cartFragment.setArguments(bundle);
        addFragment(cartFragment, R.id.scart_container);
    }

    @Override
    protected final void releaseResources()
    {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logDebug(" onActivityResult "+requestCode+","+resultCode);
        // Results reach the fragment only through this manual forwarding, with the same request
        // and result codes. The null check skips forwarding while no fragment exists.
        if (cartFragment != null) {
            cartFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
