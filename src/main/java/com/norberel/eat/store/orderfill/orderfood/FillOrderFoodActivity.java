/*
 * Checkout screen for food orders. It reuses the base fill-order layout, hides the address,
 * delivery and express sections, and lays translucent panels over a background image. initLayout
 * reads the store parameters from the intent, builds a FillOrderFoodPresenter with an
 * OrderFillModelImpl, wires them to this view and starts the query. The presenter's onQueryResult
 * then calls showCheckout or showQueryError on its list view. Back presses go through a
 * leave-confirmation dialog, except while the query error dialog is showing.
 */
package com.norberel.eat.store.orderfill.orderfood;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norberel.common.network.Status;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.store.domain.PaybillData;
import com.norberel.eat.store.domain.PaybillOrderFoodData;
import com.norberel.eat.store.orderfill.FillOrderActivity;
import com.norberel.eat.store.orderfill.OrderFillContract;
import com.norberel.eat.store.orderfill.OrderFillModelImpl;
import com.norberel.eat.store.params.BaseResult.OrderStoreResult;
import com.norberel.eat.widget.dialog.QuitCheckoutDialog;
import com.norberel.eat.widget.dialog.SingleButtonDialog;

public class FillOrderFoodActivity extends FillOrderActivity {
    private QuitCheckoutDialog exitDialog;

    private SingleButtonDialog errorDialog;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_fill_order);
        setTitle(R.string.fillorder_title);

        Intent intent = getIntent();
        OrderStoreResult orderParams = null;
        if (intent != null) {
            // orderParams stays null when there is no intent or no extra; the cast assumes the
            // extra is an OrderStoreResult.
            orderParams = (OrderStoreResult) intent.getSerializableExtra("key_in_params");
        }
        this.orderParams = orderParams;

        // initViews runs before the presenter is created, so the views exist before any result
        // arrives.
        initViews();

        // create() runs last because it starts the checkout query through the model; by then the
        // view is attached and the model and presenter are linked in both directions.
        OrderFillContract.OrderFillPresenter presenter = new FillOrderFoodPresenter(this, orderParams);
        OrderFillContract.OrderFillModel model = new OrderFillModelImpl();
        onResult(presenter);
        presenter.attachView(this);
        presenter.setModel(model);
        model.accept(presenter);
        presenter.create();
    }

    @Override
    public void initViews() {
        super.initViews();

        // The panels that showCheckout sets to 0.8 alpha sit on top of this background image.
        EatImageView imgView = findViewById(R.id.orderfill_bg_view);
        imgView.setVisibility(View.VISIBLE);
        imgView.setImageResource(R.drawable.orderfood_checkout_bg);
    }

    @Override
    public void showCheckout(PaybillData data) {
        this.paybillData = data;

        scrollView.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.GONE);
        bottomLineMid.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);

        errorView.hide();

        View layoutBuyInfo = findViewById(R.id.orderfill_buyinfo_layout);
        View layoutLoseList = findViewById(R.id.orderfill_loselist_layout);
        View layoutMoneyInfo = findViewById(R.id.orderfill_moneyinfo_layout);
        View layoutInvoice = findViewById(R.id.orderfill_invoice_layout);
        View layoutCredits = findViewById(R.id.orderfill_credits_rootlayout);

        // Sections are drawn at 80 percent opacity so the background image shows through. The
        // money info panel loses its own background, and the price list and total get the upper
        // and lower rounded backgrounds.
        layoutBuyInfo.setAlpha(0.8f);
        layoutLoseList.setAlpha(0.8f);
        layoutMoneyInfo.setAlpha(0.8f);
        layoutMoneyInfo.setBackgroundDrawable(null);
        layoutInvoice.setAlpha(0.8f);
        layoutCredits.setAlpha(0.8f);

        View llPriceList = findViewById(R.id.orderfill_moneyinfo_sublayout);
        llPriceList.setBackgroundResource(R.drawable.round_rect_bgwhite_orderfd_up);

        View layoutTotalMoney = findViewById(R.id.orderfill_totalmoneylaout);
        layoutTotalMoney.setBackgroundResource(R.drawable.round_rect_bgwhite_orderfd_down);

        // The cast requires PaybillOrderFoodData; FillOrderFoodPresenter casts to the same type
        // before calling here.
        PaybillOrderFoodData paybillOrderFoodData = (PaybillOrderFoodData) data;

        addrLayout.setVisibility(View.GONE);

        storeNameText.setText(paybillOrderFoodData.getStoreName());

        updateProductList(paybillOrderFoodData);
        // Calls the base version directly; the override below only delegates, so the result is the
        // same.
        super.updatePromoList(paybillOrderFoodData);
        updateCoupon(paybillOrderFoodData);

        // Express rows are hidden for food orders whatever the data holds.
        View layoutExpress = findViewById(R.id.orderfill_express_layout);
        View layoutExpressDeduct = findViewById(R.id.orderfill_expressdeduct_layout);
        View expressLine = findViewById(R.id.orderfill_express_line);
        layoutExpress.setVisibility(View.GONE);
        layoutExpressDeduct.setVisibility(View.GONE);
        expressLine.setVisibility(View.GONE);

        updateCredits(data);
        updateInvoice(data);
        updatePrices(paybillOrderFoodData);
    }

    @Override
    public void updateProductList(PaybillData data) {
        super.updateProductList(data);
        // Runs after the base method has filled the list, so these two views end up hidden.
        findViewById(R.id.activity_fillorder_buyline).setVisibility(View.GONE);
        deliveryText.setVisibility(View.GONE);
    }

    @Override
    public void updatePromoList(PaybillData data) {
        super.updatePromoList(data);
    }

    @Override
    public void updatePrices(PaybillData data) {
        // Each price goes through the yuan_symbol format using String.valueOf of its getter, so no
        // rounding or other formatting is applied here.
        productTotalText.setText(getString(R.string.yuan_symbol, String.valueOf(data.getTotalProductPrice())));
        orderTotalText.setText(getString(R.string.yuan_symbol, String.valueOf(data.getBargainPrice())));
        bottomPayText.setText(getString(R.string.yuan_symbol, String.valueOf(data.getNeedPayPrice())));

        ImageView lineImage = findViewById(R.id.orderfill_totalmoney_line);
        lineImage.setImageResource(R.drawable.orderfood_order_line);
    }

    @Override
    public void showQueryError(Status status) {
        // The base handling always runs; the dialog below is added only for the two status codes
        // checked here, and any other code returns after the base call.
        super.showQueryError(status);
        boolean isWillRefund = status.code == 17124;
        boolean isRefund = status.code == 17125;
        if (!isWillRefund && !isRefund) {
            return;
        }
        String content = status.getFirstMsg();
        // An empty or missing server message falls back to the pay_failed string.
        if (TextUtils.isEmpty(content)) {
            content = getString(R.string.pay_failed);
        }
        // The dialog is created once and reused; its click listener is reset on every call.
        if (errorDialog == null) {
            errorDialog = new SingleButtonDialog(this);
        }
        errorDialog.setContent(content);
        errorDialog.setButtonText(R.string.i_know);
        errorDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                // Calls the base onBackPressed directly, which skips this class's leave
                // confirmation.
                FillOrderFoodActivity.super.onBackPressed();
            }
        });
        errorDialog.show();
    }

    @Override
    public void onBackPressed() {
        // 错误提示弹窗显示时，点击返回，不弹exitDialog
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        // The dialog and its texts are set up only once, but both listeners are reattached on
        // every back press.
        if (exitDialog == null) {
            exitDialog = new QuitCheckoutDialog(this);
            exitDialog.setTitle(R.string.orderfill_exittips);
            exitDialog.contentView.setText(R.string.orderfill_exittips_2);
            exitDialog.leftButton.setText(R.string.confirm_leave);
            exitDialog.rightButton.setText(R.string.still_checkout);
        }
        // Confirming the leave calls the base onBackPressed, so this override is not entered
        // again; the right button only dismisses and keeps the user on checkout.
        exitDialog.leftClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                FillOrderFoodActivity.super.onBackPressed();
            }
        };
        exitDialog.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
