/*
 * Runs the phone and verification-code login form. It builds its own presenter and model, wires
 * them together and passes button taps to the presenter. The presenter calls back into the
 * LoginView methods here to show toasts, show loading, start the code countdown or finish. On
 * success it returns RESULT_OK to the hosting activity with the entry type and a novice-pack
 * value. Two text watchers switch the submit button's background by whether both fields hold text;
 * they never block submitting, because the presenter validates the input.
 */
package com.norberel.eat.personal.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.base.BaseFragment;
import com.norberel.common.SecondsCountDownTimer;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.StoragePaths;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.personal.login.LoginContract.LoginPresenter;
import com.norberel.eat.widget.web.params.WebViewArgs;

/**
 * 登陆页面
 */

public class LoginFragment extends BaseFragment implements View.OnClickListener, LoginContract.LoginView {
    private LoginPresenter presenter;
    private LoginModel model;
    /**
     * 登陆按钮
     */
    TextView submitButton;
    private AppCompatEditText phoneEdit, codeEdit;
    private TextView verifyCodeButton;
    private View agreeView;

    /**
     * Set by the two text watchers; the submit button shows its active background only while both
     * are true.
     */
    boolean phoneFilled, codeFilled;

    @Override
    public final void onResult(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.login_title);

        submitButton = view.findViewById(R.id.login_submit);
        phoneEdit = view.findViewById(R.id.login_phonenum);
        codeEdit = (AppCompatEditText) view.findViewById(R.id.login_code);
        verifyCodeButton = view.findViewById(R.id.login_verifyCode);
        agreeView = view.findViewById(R.id.login_agree);

        // This replaces any presenter given to onResult. View and model are attached before
        // create().
        presenter = new LoginPresenterImpl(getContext());
        model = new LoginModelImpl(getContext());
        presenter.attachView(this);
        presenter.setModel(model);
        // LoginModelImpl.accept does nothing with the presenter.
        model.accept(presenter);
        presenter.create();

        submitButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        agreeView.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text counts as filled; the phone format is checked later by the
                // presenter.
                if(TextUtils.isEmpty(s == null ? null : s.toString())){
                    phoneFilled = false;
                }else {
                    phoneFilled = true;
                }

                // Only the background changes; the button stays clickable either way.
                if(codeFilled && phoneFilled){
                    submitButton.setBackgroundResource(R.drawable.login_submit_text);
                }else {
                    submitButton.setBackgroundResource(R.drawable.login_submit_no_text);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the phone watcher, so the order in which the fields are filled does not
                // matter.
                if(TextUtils.isEmpty(s == null ? null : s.toString())){
                    codeFilled = false;
                }else {
                    codeFilled = true;
                }

                if(codeFilled && phoneFilled){
                    submitButton.setBackgroundResource(R.drawable.login_submit_text);
                }else {
                    submitButton.setBackgroundResource(R.drawable.login_submit_no_text);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public final int getEnterType() {
        // Reads the hosting activity's k_login_entry extra, giving -1 when the extra or the intent
        // is absent. The presenter maps 1 to loginType 1 and anything else to 0, and
        // onLoginSuccess echoes the value back.
        Intent data = getActivity().getIntent();
        if (data != null) {
            return data.getIntExtra("k_login_entry", -1);
        }
        return -1;
    }

    @Override
    protected final void releaseViews() {
        // Cancels the model's pending requests through the presenter, then stops the countdown so
        // it does not tick after the views go away.
        if (presenter != null) {
            presenter.destroy();
        }

        resetVerifyCode();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_verifyCode: {
                if (presenter != null) {
                    presenter.requestVerifyCode(getPhone());
                }

                // Tracked on every tap, even when validation then rejects the phone.
                trackEvent("LoginClickGetCode");
                break;
            }
            case R.id.login_submit: {
                if (presenter != null) {
                    // A missing code field or text is passed as null, which the presenter rejects
                    // as an empty code.
                    presenter.submitLogin(getPhone(), codeEdit != null && codeEdit.getText() != null ? codeEdit.getText().toString() : null);
                }
                break;
            }
            case R.id.login_agree: {
                // Opens the user agreement page in the web view module, titled with
                // login_pro_tip1, without waiting for a result.
                WebViewArgs webArgs = new WebViewArgs();
                webArgs.url = StoragePaths.WebUrls.userAgreementUrl;
                webArgs.title = getString(R.string.login_pro_tip1);
                webArgs.showTitle = true;
                StartModules.startWebView(getActivity(), webArgs, StartModules.REQUESTCODE_NORESULT);
                break;
            }
        }
    }

    private String getPhone() {
        String phone = phoneEdit != null && phoneEdit.getText() != null ? phoneEdit.getText().toString() : null;
        return phone;
    }

    @Override
    public final void showToast(String msg) {
        if (getContext() != null) {
            ToastUtils.showToast(getContext(), msg);
        }
    }

    @Override
    public final void showToastResId(int msgId) {
        if (getContext() != null) {
            ToastUtils.showToast(getContext(), msgId);
        }
    }

    /**
     * Stays -1 until a login succeeds; the presenter then sets 0 for a new member and 1 otherwise.
     */
    private int novicePack = -1;

    @Override
    public final void setNovicePack(int pack) {
        novicePack = pack;
    }

    @Override
    public final void onLoginSuccess() {
        Intent data = new Intent();
        // The caller gets its original entry type back, alongside the novice-pack value.
        data.putExtra("k_login_entry", getEnterType());
        data.putExtra("k_novice_pack", novicePack);
        getActivity().setResult(Activity.RESULT_OK, data);

        popBackStackOrFinish();
    }

    @Override
    public final void onCodeSent() {
        // Disabling the button blocks a second code request until the countdown ends or
        // resetVerifyCode runs.
        verifyCodeButton.setEnabled(false);
        verifyCodeButton.setTextColor(getResources().getColor(R.color.color_999999));
        verifyCodeTimer = new VerifyCodeTimer();
        verifyCodeTimer.start();
    }

    @Override
    public final void resetVerifyCode() {
        // Null before the first code is sent; the button is still restored then.
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
        }
        verifyCodeButton.setEnabled(true);
        verifyCodeButton.setBackgroundResource(0);
        verifyCodeButton.setText(getResources().getString(R.string.login_verifycode_get_tip));
        verifyCodeButton.setTextColor(getResources().getColor(R.color.color_333333));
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 leads to the same success path as a normal login.
        if (requestCode == 1) {
            onLoginSuccess();
        }
    }

    //倒计时
    final class VerifyCodeTimer extends SecondsCountDownTimer {

        public VerifyCodeTimer() {
            // Counts down sixty seconds, 60,000 ms.
            super(60_000L);
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            // Skips the update once the fragment is detached, since getResources needs a context.
            if (LoginFragment.this.getContext() != null) {
                // Shows whole seconds left, truncated: 45,800 ms remaining gives 45.
                String result = String.format(LoginFragment.this.getResources().getString(R.string.login_verifycode_countdown_format), millisUntilFinished / 1000);
                verifyCodeButton.setText(result);
            }
        }

        @Override
        public final void onFinish() {
            // When the minute runs out, the button becomes tappable again with its original label
            // and colour.
            resetVerifyCode();
        }

    }

    private VerifyCodeTimer verifyCodeTimer;


}
