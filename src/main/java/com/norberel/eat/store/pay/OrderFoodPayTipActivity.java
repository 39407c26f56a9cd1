/*
 * Shows an instruction picture for paying an order-food bill offline, chosen by the pay type in
 * the intent, and sends the user on to the orders list on leaving. The confirm button and the back
 * key share one exit path through onBackPressed.
 */
package com.norberel.eat.store.pay;

import android.view.View;
import android.widget.ImageView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.store.domain.PayChannel;

public class OrderFoodPayTipActivity extends BaseActivity {

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_paytip_orderfood);
        setTitle(R.string.pay_center);

        // A missing extra gives -1. Any type that is neither cash nor POS card leaves the image
        // empty.
        int payType = getIntent().getIntExtra("k_pay_type", -1);

        ImageView tipsImgView = findViewById(R.id.paytips_orderfood_tips);
        View btnView = findViewById(R.id.paytips_orderfood_iknow);
        if (PayChannel.isCashPay(payType)) {
            tipsImgView.setImageResource(R.drawable.pay_tips_offline_cash);
        } else if (PayChannel.isPosCardPay(payType)) {
            tipsImgView.setImageResource(R.drawable.pay_tips_offline_poscard);
        } else {
            tipsImgView.setImageDrawable(null);
        }

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed, so leaving by either the button or the back key opens
        // the orders list.
        StartModules.startOrders(this, -1, StartModules.REQUESTCODE_NORESULT);
    }

    @Override
    protected final void releaseResources() {

    }
}
