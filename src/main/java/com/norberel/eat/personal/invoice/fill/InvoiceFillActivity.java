/*
 * Shows an invoice request form for one order, read from the launching intent's
 * "invoice_fill_params" extra. If that extra is missing, only an error state view is shown and the
 * form is never set up. Otherwise the views are bound, and the amount and the receive tip for the
 * order type are shown. A presenter is then created, and it loads any saved invoice details into
 * the form through showInvoice. On submit, the inputs are checked locally and the request is
 * handed to the presenter. A successful save sets RESULT_OK and closes the screen.
 */
package com.norberel.eat.personal.invoice.fill;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.personal.domain.InInvoiceFill;
import com.norberel.eat.personal.domain.InvoiceFillParams;
import com.norberel.eat.personal.domain.OutInvoiceFill;
import com.norberel.eat.personal.invoice.validation.RegexMatcher;
import com.norberel.eat.widget.ClearEditText;
import com.norberel.eat.widget.dialog.InstructionDialog;

/**
 * 说明：发票填写页面
 */
public class InvoiceFillActivity extends BaseActivity implements View.OnClickListener,
        InvoiceFillContract.InvoiceView {

    private View headerRightAction;

    private CheckBox companyCheckBox;
    private CheckBox selfCheckBox;

    private TextView contentSelectText;
    private ImageView contentHelpIcon;

    private TextView moneyText;
    private LinearLayout companyLayout;
    private ClearEditText companyNameEdit;
    private AppCompatEditText taxCodeEdit;
    private AppCompatEditText emailEdit;
    private TextView receiveTipText;

    private View submitButton;
    private InstructionDialog helpDialog;

    /**
     * Null means the form is never built and only the error state is shown.
     */
    private InvoiceFillParams params;
    /**
     * Created in initLayout only when params is present; onResult can also replace it.
     */
    InvoiceFillContract.InvoicePresenter presenter;

    @Override
    public final void onResult(InvoiceFillContract.InvoicePresenter obj) {
        presenter = obj;
    }

    private int pendingTitleType = -1;

    /**
     * Created only on the missing-params path, so it stays null whenever the form is shown.
     */
    private EmptyView stateView;
    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_invoice_fill);
        setTitle(R.string.invoice_fill_title);

        if (getIntent() != null) {
            // The key must match the one used by whoever starts this activity.
            params = (InvoiceFillParams) getIntent().getSerializableExtra("invoice_fill_params");
            if (params != null) {
                logInfo("invoice fill orderId = " + params.orderId);
            }
        }

        if (params == null) {
            if (stateView == null) {
                // A ViewStub can be inflated only once, so the EmptyView wrapping the inflated
                // layout is kept and reused.
                ViewStub stub = findViewById(R.id.invoice_fill_error_stub);
                stateView = new EmptyView(this, stub.inflate());
            }
            stateView.showStatus(null, new EmptyView.ActionListener() {
                @Override
                public final void onAction() {
                    if (presenter != null) {
                        presenter.loadInvoice();
                    }
                }
            });
            // Returning here leaves every view field null and no click listener set, so nothing
            // below may assume a bound form on this path.
            return;
        }

        headerRightAction = findViewById(R.id.header_right_action);
        companyCheckBox = findViewById(R.id.invoice_type_company);
        selfCheckBox = findViewById(R.id.invoice_type_self);
        contentSelectText = findViewById(R.id.invoice_content_select);
        contentHelpIcon = findViewById(R.id.invoice_content_help);
        moneyText = findViewById(R.id.invoice_money);
        companyLayout = findViewById(R.id.invoice_company_layout);
        companyNameEdit = findViewById(R.id.invoice_company_name);
        taxCodeEdit = findViewById(R.id.invoice_identification_number);
        emailEdit = findViewById(R.id.invoice_receive_email);
        receiveTipText = findViewById(R.id.invoice_receive_tip);
        submitButton = findViewById(R.id.invoice_fill_submit);

        moneyText.setText(params.payAmount);

        // Starts with no title type chosen, so submit is refused until the user picks one.
        selectInvoiceType(-1);
        // Any orderType other than 0, 1 or 2 leaves the receive tip at its layout default.
        switch (params.orderType) {
            case 0:
                receiveTipText.setText(R.string.invoice_receive_tip_canting); // 0是餐厅
                break;
            case 1:
                receiveTipText.setText(R.string.invoice_receive_tip_online); // 1是线上商城
                break;
            case 2:
                receiveTipText.setText(R.string.invoice_receive_tip_offline); // 2是线下商圈
                break;
        }

        headerRightAction.setOnClickListener(this);
        companyCheckBox.setOnClickListener(this);
        selfCheckBox.setOnClickListener(this);
        contentHelpIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The view is attached before create(), because create() starts loadInvoice, which calls
        // the view at once.
        presenter = new InvoicePresenterImpl(this);
        presenter.attachView(this);
        presenter.create();
    }

    /**
     * Chosen title type: -1 none, 0 personal, 1 company; set by selectInvoiceType and read on
     * submit.
     */
    private int titleType = -1;
    /**
     * Both boxes are cleared first so the pair acts as a single choice; the company fields show
     * only for type 1.
     */
    private void selectInvoiceType(int type) {
        companyCheckBox.setChecked(false);
        selfCheckBox.setChecked(false);
        titleType = type;
        if (1 == type) { // 单位
            companyLayout.setVisibility(View.VISIBLE);
            companyCheckBox.setChecked(true);
        } else if (type == 0) { // 个人
            companyLayout.setVisibility(View.GONE);
            selfCheckBox.setChecked(true);
        } else {
            companyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void releaseResources() {
        // The dialog is dismissed so its window does not outlive the activity.
        if (helpDialog != null) {
            helpDialog.dismiss();
            helpDialog = null;
        }
        if (presenter != null) {
            // The presenter cancels its pending requests here, so no callback reaches this view
            // after release.
            presenter.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_action: // 发票须知
                startActivity(new Intent(this, InvoiceInstructionActivity.class));
                break;
            case R.id.invoice_type_company: // 单位
                selectInvoiceType(1);
                break;
            case R.id.invoice_type_self: // 个人
                selectInvoiceType(0);
                break;
            case R.id.invoice_content_help:
                // Built on the first tap and reused on later ones.
                if (helpDialog == null) {
                    helpDialog = new InstructionDialog(this);
                    helpDialog.setTitle(R.string.invoice_content);
                    helpDialog.setContent(R.string.invoice_content_help);
                }
                helpDialog.show();
                break;
            case R.id.invoice_fill_submit: // 确认开具发票
                if (titleType == -1) {
                    ToastUtils.showToast(this, R.string.invoice_title_type_not_empty);
                    return ;
                }

                InInvoiceFill invoiceRequest = new InInvoiceFill();
                // Company checks run in order: empty name, empty tax code, then format; the first
                // failure shows a toast and stops the submit.
                if (titleType == 1) {
                    String name = "";
                    if (companyNameEdit != null && companyNameEdit.getText() != null) {
                        name = companyNameEdit.getText().toString();
                    }
                    String taxCode = "";
                    if (taxCodeEdit != null && taxCodeEdit.getText() != null) {
                        taxCode = taxCodeEdit.getText().toString();
                    }
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showToast(this, R.string.invoice_company_name_not_empty);
                        return;
                    } else if (TextUtils.isEmpty(taxCode)) {
                        ToastUtils.showToast(this, R.string.invoice_id_number_not_empty);
                        return;
                    } else {
                        // Accepts 15 characters (six digits, then nine digits or uppercase
                        // letters) or 18 characters (two letters or digits, six digits, then ten
                        // letters or digits); e.g. a 16-character code fails both forms.
                        if (!RegexMatcher.matches("^((\\d{6}[0-9A-Z]{9})|([0-9A-Za-z]{2}\\d{6}[0-9A-Za-z]{10}))$", taxCode)) {
                            ToastUtils.showToast(this, R.string.invoice_id_number_error);
                            return ;
                        }
                        invoiceRequest.setTitleType(1);
                        invoiceRequest.setCompanyName(name);
                        invoiceRequest.setTaxCode(taxCode);
                    }
                } else {
                    // For a personal title only type 0 is sent, and any text left in the hidden
                    // company fields is ignored.
                    invoiceRequest.setTitleType(0);
                }

                String email = "";
                if (emailEdit != null && emailEdit.getText() != null) {
                    email = emailEdit.getText().toString();
                }

                if (TextUtils.isEmpty(email)) {
                    ToastUtils.showToast(this, R.string.invoice_receive_email_not_empty);
                    return;
                } else if (!RegexMatcher.matches("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$", email)) {
                    ToastUtils.showToast(this, R.string.invoice_receive_email_error);
                    return;
                }

                invoiceRequest.setEmail(email);
                // Order id and the supplement flag come unchanged from the intent params.
                invoiceRequest.setOrderId(params.orderId);
                invoiceRequest.setSupplymentInvoice(params.isSupplymentInvoice);

                // The presenter shows loading and reports back; on success onSuccess closes the
                // screen.
                presenter.saveInvoice(invoiceRequest);

                break;
        }
    }

    @Override
    public final void showInvoice(OutInvoiceFill data) {
        // A null result, from a failed or unsuccessful load, leaves the form as it is.
        if (data != null) {
            // Restores the type choice; the company fields are filled only for type 1.
            selectInvoiceType(data.getTitleType());
            // titleType 是1：公司
             if (1 == data.getTitleType()) {
                companyNameEdit.setText(data.getCompanyName());
                taxCodeEdit.setText(data.getTaxCode());
            }
            emailEdit.setText(data.getEmail());
        }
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
    public final void hideStateView() {
        // Null whenever the intent carried params, so the check is needed.
        if (stateView != null) {
            stateView.hide();
        }
    }

    @Override
    public final void showToast(int messageId) {
        ToastUtils.showToast(this, messageId);
    }

    @Override
    public final void showToast(String message) {
        ToastUtils.showToast(this, message);
    }

    /**
     * Set only by a successful save; decides the result code when the screen closes.
     */
    private boolean saved = false;
    @Override
    public final void onSuccess() {
        saved = true;
        popBackStackOrFinish();
    }

    @Override
    public final void popBackStackOrFinish() {
        // The caller learns from the result code whether the invoice was saved.
        if (saved) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.popBackStackOrFinish();
    }
}
