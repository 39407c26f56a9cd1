/*
 * Shows the user's family day. initLayout attaches a DisplayUserInfoPresenterImpl to this view and
 * calls create, which requests the user info and calls back into showFamilyDay and the loading
 * hooks. releaseResources destroys the presenter so that its pending request is cancelled.
 */
package com.norberel.eat.personal.settings.displayui;

import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.util.DateUtils;
import com.norberel.eat.R;

public class DisplayUserInfoActivity extends BaseActivity implements DisplayUserInfoContract.DisplayUserInfoView {
    private DisplayUserInfoContract.Presenter presenter;
    private TextView dateText;

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_display_userinfo);
        setTitle(R.string.userinfo_title);
        dateText = findViewById(R.id.ui_fd);

        // attachView must run before create, because create calls showLoading on the attached view
        // straight away.
        DisplayUserInfoContract.Presenter p = new DisplayUserInfoPresenterImpl();
        p.attachView(this);
        p.create();
        presenter = p;
    }

    @Override
    public final void showFamilyDay(String dayType, long day) {
        StringBuffer sb = new StringBuffer();
        // The day arrives as a timestamp and only its month and day are shown, giving the type
        // text, four spaces, then for example "05月20日".
        String date = DateUtils.formatDate(day, "MM月dd日");
        sb.append(dayType).append("    ").append(date);
        dateText.setText(sb.toString());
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
    public final void onResult(DisplayUserInfoContract.Presenter presenter) {
        // ResultCallback lets a presenter replace the stored reference, and releaseResources
        // destroys whichever one is stored last.
        this.presenter = presenter;
    }

    @Override
    protected final void releaseResources() {
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
