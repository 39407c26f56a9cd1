/*
 * Pay-result screen that reads only an order id and type from the intent and then asks the
 * presenter to load the result through loadNoCashResult. The presenter answers through showResult
 * or showError. It reuses the parent's layout and protected views but does not run the parent's
 * initLayout. As a result the parent's stored OutCheckPayData stays null, and the InitResult
 * posted on leaving reports checkSucc false.
 */
package com.norberel.eat.store.pay;

import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.store.domain.OutCheckPayData;
import com.norberel.eat.store.params.OrderTypeParams;

public class NoPayResultActivity extends PayResultActivity {

    private OrderTypeParams payResultParams;

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_pay_result);
        successLayout = findViewById(R.id.payresult_succ_layout);
        failedLayout = findViewById(R.id.payresult_failed_layout);

        findViewById(R.id.payresult_stroll).setOnClickListener(this);
        findViewById(R.id.payresult_myorders).setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);

        payResultParams = (OrderTypeParams) getIntent().getSerializableExtra("k_pay_in_result");
        logInfo(" onCreateImpl orderId = " + payResultParams.orderId + ", orderType = " + payResultParams.orderType);
        PayResultContract.PayResultPresenter payResultPresenter = new PayResultPresenterImpl(this);
        // onResult runs first so the parent's private presenter field is set. setOrder then hands
        // over the id and type before create and loadNoCashResult run.
        onResult(payResultPresenter);
        payResultPresenter.attachView(this);
        payResultPresenter.setOrder(payResultParams.orderId, payResultParams.orderType);
        payResultPresenter.create();
        payResultPresenter.loadNoCashResult();
    }

    @Override
    public final void showResult(OutCheckPayData result) {
        super.showResult(result);
        TextView priceTipsView = findViewById(R.id.payresult_payprice);
        // Overwrites payresult_payprice with the channel-neutral pay_many text. For orderType 0
        // the parent filled a different view, so this view is filled here in either case.
        priceTipsView.setText(getString(R.string.pay_many, result.getPayedAmount()));
    }

    @Override
    public final void showError() {
        super.showError();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
