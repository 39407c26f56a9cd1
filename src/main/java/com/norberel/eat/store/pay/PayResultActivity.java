/*
 * Payment result screen. initLayout reads an OutCheckPayData from the intent, shows the success or
 * failure layout by its check flag, wires three navigation buttons and sets up a
 * PayResultPresenter for the same order. Success has two variants: orderType 0 shows the
 * order-food block, and any other type shows the delivery block with time images. Both variants
 * word the paid amount by pay channel. Button exits go through popBackStackOrFinish, which first
 * posts an InitResult on the default EventBus saying whether the check succeeded.
 */
package com.norberel.eat.store.pay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.event.InitResult;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.personal.order.OrderStatus;
import com.norberel.eat.store.domain.OutCheckPayData;
import com.norberel.eat.store.domain.PayChannel;

public class PayResultActivity extends BaseActivity implements View.OnClickListener, PayResultContract.PayResultView {

    private OutCheckPayData payResult;
    private PayResultContract.PayResultPresenter presenter;
    /**
     * Protected so that a subclass building its own layout can assign them before showResult or
     * showError use them.
     */
    protected View successLayout;
    protected View failedLayout;

    /**
     * Final, so subclasses also store their presenter through here.
     */
    @Override
    public final void onResult(PayResultContract.PayResultPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_pay_result);
        successLayout = findViewById(R.id.payresult_succ_layout);
        failedLayout = findViewById(R.id.payresult_failed_layout);

        payResult = (OutCheckPayData) getIntent().getSerializableExtra("k_pay_in_result");
        // A missing extra counts as failure here, but setOrder below still reads orderId from
        // payResult, so the extra is required.
        if (isCheckPaySucc()) {
            showResult(payResult);
        } else {
            showError();
        }

        findViewById(R.id.payresult_stroll).setOnClickListener(this);
        findViewById(R.id.payresult_myorders).setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);

        PayResultContract.PayResultPresenter payResultPresenter = new PayResultPresenterImpl(this);
        onResult(payResultPresenter);
        payResultPresenter.attachView(this);
        payResultPresenter.setOrder(payResult.orderId, payResult.orderType);
        payResultPresenter.create();
    }

    @Override
    public void showError() {
        setTitle(R.string.pay_failed);
        successLayout.setVisibility(View.GONE);
        // Both layouts are set each time, so either method can follow the other.
        failedLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.payresult_btnlayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void showResult(OutCheckPayData result) {
        setTitle(R.string.pay_succ);
        successLayout.setVisibility(View.VISIBLE);
        failedLayout.setVisibility(View.GONE);
        findViewById(R.id.payresult_btnlayout).setVisibility(View.VISIBLE);

        // 赠送积分tips
        TextView creditsTipsView = findViewById(R.id.payresult_succ_credits_reward_tips);
        // The tip appears only for a positive reward. For example, 5.0 is shown as "5.0" via
        // String.valueOf, and 0 hides the tip.
        float reward = result.getRewardCredits();
        if (reward > 0) {
            creditsTipsView.setVisibility(View.VISIBLE);
            creditsTipsView.setText(getString(R.string.paysucc_credits_reward_tips, String.valueOf(reward)));
        } else {
            creditsTipsView.setVisibility(View.GONE);
        }

        // Only an orderType of exactly 0 takes the order-food branch; null or any other value
        // shows the delivery layout.
        if (result.orderType != null && (result.orderType.intValue() == 0)) {

            // 点餐
            findViewById(R.id.payresult_succ_orderfoodlayout).setVisibility(View.VISIBLE);
            findViewById(R.id.payresult_succ_onlinelayout).setVisibility(View.GONE);
            TextView instorePriceView = findViewById(R.id.payresult_orderfood_payprice);
            // This view is hidden before its text is filled, so the amount is set but not shown.
            instorePriceView.setVisibility(View.GONE);
            showPayedAmount(result, instorePriceView);
        } else {

            // 外卖
            findViewById(R.id.payresult_succ_onlinelayout).setVisibility(View.VISIBLE);
            findViewById(R.id.payresult_succ_orderfoodlayout).setVisibility(View.GONE);
            TextView timeTipsView = findViewById(R.id.payresult_time);
            ImageView startImgView = findViewById(R.id.payresult_time_startimg);
            ImageView endImgView = findViewById(R.id.payresult_time_endimg);

            timeTipsView.setText(result.getShowDeliveryDate());
            int timeType = result.deliveryTimeType;
            // Each recognised time type picks a pair of start and end images. Any other type hides
            // the time text and both images.
            if (OrderStatus.isType2(timeType)) {
                startImgView.setImageResource(R.drawable.pay_predict_tomorrow);
                endImgView.setImageResource(R.drawable.pay_start_delivery);
            } else if (OrderStatus.isType3(timeType)) {
                startImgView.setImageResource(R.drawable.pay_predict_today);
                endImgView.setImageResource(R.drawable.pay_start_delivery);
            } else if (OrderStatus.isType1(timeType)) {
                startImgView.setImageResource(R.drawable.pay_predict_today);
                endImgView.setImageResource(R.drawable.pay_before_sendto);
            } else {
                timeTipsView.setVisibility(View.GONE);
                startImgView.setVisibility(View.GONE);
                endImgView.setVisibility(View.GONE);
            }

            showPayedAmount(result, (TextView) findViewById(R.id.payresult_payprice));
        }
    }

    private void showPayedAmount(OutCheckPayData result, TextView payPriceView) {
        // 已支付金额
        String amount = result.getPayedAmount();
        // The wording follows the channel: WeChat, Alipay, or the generic pay_many for every other
        // channel, each with the same amount.
        if (PayChannel.isPayWechat(result.payChannel)) {
            payPriceView.setText(getString(R.string.wxpay_many, amount));
        } else if (PayChannel.isAlipay(result.payChannel)) {
            payPriceView.setText(getString(R.string.alipay_many, amount));
        } else {
            payPriceView.setText(getString(R.string.pay_many, amount));
        }
    }


    /**
     * False both when no result was passed in and when the result reports failure.
     */
    private boolean isCheckPaySucc() {
        return payResult != null && payResult.isCheckPaySucc();
    }

    @Override
    public void onClick(View v) {
        // Runs before navigation for every button, so the InitResult is posted and this screen
        // closes whichever button was pressed.
        popBackStackOrFinish();

        switch (v.getId()) {

            case R.id.payresult_stroll:
                StartModules.startMain(this);
                trackEventWithLabel("PayResultPageSuccess", "ClickBackHome");
                break;

            case R.id.payresult_myorders:
            // The header back button goes to the orders list, as the my-orders button does.
            case R.id.header_back:
                StartModules.startOrders(this, -1, StartModules.REQUESTCODE_NORESULT);
                trackEventWithLabel("PayResultPageSuccess", "ClickCheckOrder");

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        trackEventWithLabel("PayResultPageSuccess", "ClickBack");

        // After super.onBackPressed, back also opens the orders list.
        StartModules.startOrders(this, -1, StartModules.REQUESTCODE_NORESULT);

    }

    @Override
    public final void popBackStackOrFinish() {
        // sdkSucc is always true here, and only checkSucc varies, taken from the stored result.
        // The post happens before the superclass call closes the screen.
        InitResult result = new InitResult();
        result.sdkSucc = true;
        result.checkSucc = isCheckPaySucc();
        org.greenrobot.eventbus.EventBus.getDefault().post(result);
        super.popBackStackOrFinish();
    }

    @Override
    public final void showLoading() {
        showLoadingDialog();
    }

    @Override
    public final void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    protected final void releaseResources() {

    }
}
