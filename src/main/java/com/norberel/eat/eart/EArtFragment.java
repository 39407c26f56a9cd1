/*
 * Screen with two buttons that each open the pay-result page through StoreNavigator for a fixed
 * order id of 1. The first button passes a successful payment with the current time as its
 * delivery time. The second passes a failed payment with no delivery time set.
 */
package com.norberel.eat.eart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norberel.base.BaseFragment;
import com.norberel.eat.R;
import com.norberel.eat.store.domain.OutCheckPayData;
import com.norberel.eat.store.params.StoreNavigator;

import java.util.Date;

public class EArtFragment extends BaseFragment {
    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent, so layout params from the container are not applied to the root
        // view.
        return inflater.inflate(R.layout.fragment_eart, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                OutCheckPayData data = new OutCheckPayData();
                data.orderId = 1L;
                data.hasSucc = true;
                // Milliseconds since the epoch at the moment of the click.
                data.deliveryTime = new Date().getTime();
                StoreNavigator.openPayResult(getActivity(), data);
            }
        });

        view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                OutCheckPayData data = new OutCheckPayData();
                data.orderId = 1L;
                data.hasSucc = false;
                StoreNavigator.openPayResult(getActivity(), data);
            }
        });
    }

    /**
     * Nothing to release, because the click listeners keep no state between clicks.
     */
    @Override
    protected final void releaseViews() {

    }
}
