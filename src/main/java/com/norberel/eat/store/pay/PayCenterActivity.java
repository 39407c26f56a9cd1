/*
 * Pay center screen driven by a PayCenterPresenter. initLayout builds the presenter, stores it via
 * onResult, attaches itself as the view and passes the intent's PayCenterParams before create. The
 * presenter then calls showPayCenter with amount, remaining time and payment types, or
 * showCheckError with a retry action that returns to the presenter. The pay button, payment-type
 * checkboxes and retry all report to the presenter, and the activity only renders. A
 * PayCountDownTimer made in each showPayCenter is tied to the clock and pay button, and its
 * finished flag decides whether back asks for confirmation.
 */
package com.norberel.eat.store.pay;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.network.Status;
import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.image.DebouncedClickListener;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.store.domain.OutPayCenter;
import com.norberel.eat.store.domain.PayChannel;
import com.norberel.eat.store.params.PayCenterParams;
import com.norberel.eat.widget.dialog.TwoButtonDialog;

public class PayCenterActivity extends BaseActivity implements View.OnClickListener, PayContract.PayCenterView {

    /**
     * Set through onResult, then used by click handlers and destroyed in releaseResources, so it
     * is only usable after initLayout.
     */
    PayContract.PayCenterPresenter presenter;
    PayCenterParams payCenterParams;

    private TextView clockView;
    private TextView payPriceView;
    private View payButton;
    private View contentLayout;
    private EmptyView errorLayout;
    private View topLayout;
    /**
     * Replaced on each showPayCenter. It stays null until the first one, and then onBackPressed
     * leaves without a dialog.
     */
    private PayCountDownTimer countDown;

    @Override
    public final void onResult(PayContract.PayCenterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_pay_center);
        setTitle(R.string.pay_center);

        topLayout = findViewById(R.id.payc_toplayout);
        clockView = findViewById(R.id.payc_clock);
        payPriceView = findViewById(R.id.payc_payprice);
        contentLayout = findViewById(R.id.payc_layout);
        payButton = findViewById(R.id.payc_paybtn);
        payButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick() {
                // Payment itself is left to the presenter, which reports back through the view
                // methods.
                presenter.onPayClick();
            }
        });

        View errorContainer = findViewById(R.id.payc_errorlayout);
        errorLayout = new EmptyView(this, errorContainer);

        // param
        Intent intent = getIntent();
        if (null != intent) {
            // Stays null when there is no intent. It is still passed to the presenter, and
            // onBackPressed later reads payType from it.
            payCenterParams = (PayCenterParams) intent.getSerializableExtra("k_pay_center");
        }

        PayContract.PayCenterPresenter payCenterPresenter = new PayPresenterImpl(this);
        onResult(payCenterPresenter);
        payCenterPresenter.attachView(this);
        payCenterPresenter.setPayOrder(payCenterParams);
        payCenterPresenter.create();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public final void showPayCenter(OutPayCenter payCenter, int defPayType) {
        long clockSec = payCenter.remainPayTime;
        String paidAmount = payCenter.getPaidAmount();
        int[] paymentTypeList = payCenter.paymentTypeList;
        String rewardCredits = payCenter.rewardCredits;

        // show
        errorLayout.hide();
        topLayout.setVisibility(View.VISIBLE);
        payButton.setVisibility(View.VISIBLE);
        // remainPayTime is in seconds. For example, 900 enables the button and gives a 900000 ms
        // countdown, while 0 or less leaves the button disabled.
        payButton.setEnabled(clockSec > 0L);
        contentLayout.setVisibility(View.VISIBLE);

        // 支付金额
        payPriceView.setText(getString(R.string.yuan_symbol, paidAmount));

        // 倒计时 (remainPayTime 为秒); 重新加载时换掉之前的计时
        if (countDown != null) {
            // Without this cancel, a retry that reaches showPayCenter again would leave the old
            // timer running on the same clock view and button as the new one.
            countDown.cancel();
        }
        countDown = new PayCountDownTimer(clockSec * 1000, clockView, payButton);
        countDown.start();

        // 赠送总积分
        TextView creditsTipsView = findViewById(R.id.payc_credits_reward);
        // The reward line is shown only for a non-empty rewardCredits string; null or an empty
        // string hides it.
        if (!TextUtils.isEmpty(rewardCredits)) {
            creditsTipsView.setVisibility(View.VISIBLE);
            creditsTipsView.setText(getString(R.string.credits_reward_tips, String.valueOf(rewardCredits)));
        } else {
            creditsTipsView.setVisibility(View.GONE);
        }

        // 支付方式
        ViewGroup payList = findViewById(R.id.payc_list);
        // Clears rows from any earlier showPayCenter before rebuilding, so a reload does not
        // duplicate payment types.
        payList.removeAllViewsInLayout();
        if (paymentTypeList != null && paymentTypeList.length > 0) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the Integer set when the row was built. isChecked is read after
                    // the CheckBox has toggled itself, so clicking a box that was already checked
                    // sends false.
                    int payType = (int) v.getTag();
                    CheckBox target = (CheckBox) v;
                    presenter.selectPayType(payType, target.isChecked());

                    // checkbox单选
                    ViewGroup itemList = findViewById(R.id.payc_list);
                    // Makes the boxes act as one group: every box except the clicked one is
                    // unchecked, and the clicked one is set checked even if the click had just
                    // unchecked it. Rows without the checkbox id are skipped.
                    for (int i = 0; i < itemList.getChildCount(); i++) {
                        View child = itemList.getChildAt(i);
                        CheckBox checkBox = child.findViewById(R.id.orderfill_pay_checkbox);
                        if (checkBox != null) {
                            checkBox.setChecked(target == checkBox);
                        }
                    }
                }
            };

            for (int i = 0; i < paymentTypeList.length; i++) {
                int payType = paymentTypeList[i];
                View payItem = View.inflate(this, R.layout.layout_fillorder_payitem, null);
                TextView payName = payItem.findViewById(R.id.orderfill_pay_title);
                CheckBox payBox = payItem.findViewById(R.id.orderfill_pay_checkbox);
                // Icon and label are chosen by channel. A type matching none of the four keeps
                // whatever title and icon the row layout defines.
                if (PayChannel.isPayWechat(payType)) {
                    payName.setCompoundDrawables(loadDrawable(R.drawable.pay_wechat), null, null, null);
                    payName.setText(R.string.wechat_pay);
                } else if (PayChannel.isAlipay(payType)) {
                    payName.setCompoundDrawables(loadDrawable(R.drawable.pay_alipay), null, null, null);
                    payName.setText(R.string.apipay_pay);
                } else if (PayChannel.isCashPay(payType)) {
                    payName.setCompoundDrawables(loadDrawable(R.drawable.pay_cash), null, null, null);
                    payName.setText(R.string.cash_pay);
                } else if (PayChannel.isPosCardPay(payType)) {
                    payName.setCompoundDrawables(loadDrawable(R.drawable.pay_card), null, null, null);
                    payName.setText(R.string.poscard_pay);
                }

                // The row whose type equals defPayType starts checked. If no type matches, every
                // box starts unchecked.
                boolean payed = defPayType == payType;
                payBox.setChecked(payed);
                payBox.setTag(payType);
                payBox.setOnClickListener(listener);

                // 取消最后一个分割线
                if (i == (paymentTypeList.length - 1)) {
                    // Only the last row hides its divider, and INVISIBLE keeps the row's height.
                    // With three types, i == 2 hides it.
                    View line = payItem.findViewById(R.id.orderfill_pay_line);
                    line.setVisibility(View.INVISIBLE);
                }
                // Inserting at index i keeps the rows in paymentTypeList order.
                payList.addView(payItem, i);
            }
        }

        logInfo(" payList Count = " + payList.getChildCount());
    }


    @Override
    public final void showCheckError(Status status) {
        // Hides all payment content so only the status is visible. Its action hides the status
        // again and asks the presenter to retry.
        payButton.setVisibility(View.GONE);
        topLayout.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorLayout.showStatus(status, new EmptyView.ActionListener() {
            @Override
            public void onAction() {
                errorLayout.hide();
                presenter.onRetry();
            }
        });
    }

    private Drawable loadDrawable(int resId) {
        // setCompoundDrawables draws with the drawable's current bounds, which start empty, so
        // they are set to the intrinsic size for the icon to show.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    @Override
    public final void disablePayButton() {
        // Looks the button up by id; it is the same view as payButton.
        findViewById(R.id.payc_paybtn).setEnabled(false);
    }

    @Override
    public final void returnToPrevious() {
        popBackStackOrFinish();
    }

    @Override
    public final void showProgress() {
        showLoadingDialog();
    }

    @Override
    public final void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    protected final void releaseResources() {
        // The presenter is destroyed and the countdown cancelled together with the screen.
        presenter.destroy();
        if (countDown != null) {
            countDown.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        trackEvent("BackFromCheckOut");
        // 倒计时未结束时，确认是否离开
        if (countDown != null && !countDown.finished.get()) {
            final TwoButtonDialog dialog = new TwoButtonDialog(this);
            dialog.setContent(getString(R.string.back_pay_tips));
            dialog.setLeftText(R.string.continue_pay);
            dialog.setRightText(R.string.confirm_leave);
            dialog.leftClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            };
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Whether leaving through the dialog's right button or directly, the orders
                    // list is also opened only when the params' payType equals 1. payCenterParams
                    // must be non-null here.
                    popBackStackOrFinish();

                    if (payCenterParams.payType == 1) {
                        StartModules.startOrders(PayCenterActivity.this, -1, StartModules.REQUESTCODE_NORESULT);
                    }

                }
            });
            dialog.show();
        } else {
            popBackStackOrFinish();

            if (payCenterParams.payType == 1) {
                StartModules.startOrders(PayCenterActivity.this, -1, StartModules.REQUESTCODE_NORESULT);
            }

        }
    }


}
