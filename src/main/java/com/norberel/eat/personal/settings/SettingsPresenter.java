/*
 * Runs the settings screen's two network actions, an upgrade check and a confirmed logout, through
 * SRetrofit. Every request is tagged with the class's simple name, so destroy cancels all pending
 * ones together. attachView must be called before either action, because both show loading through
 * the view. Upgrade replies go to an inline listener, and logout replies go to
 * LogoutRequestListener, which reads this presenter's package-visible fields.
 */
package com.norberel.eat.personal.settings;

import android.content.Context;
import android.view.View;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.home.domain.OutUpgradeInfo;
import com.norberel.eat.widget.dialog.TwoButtonDialog;

import retrofit2.Call;

public final class SettingsPresenter implements SettingsContract.Presenter{

    private final String TAG = getClass().getSimpleName();

    Context              mContext;
    SettingsContract.SettingsView view;

    @Override
    public void attachView(SettingsContract.SettingsView view) {
        this.view = view;
    }

    public SettingsPresenter(Context context) {
        mContext = context;
    }

    @Override
    public void create() {

    }

    @Override
    public void destroy() {
        SRetrofit.get().cancelCalls(TAG);
    }


    @Override
    public void logout() {
        // Nothing is sent until the user taps the dialog's right button; that click dismisses the
        // dialog, shows loading and then enqueues the request.
        final TwoButtonDialog logoutDialog = new TwoButtonDialog(mContext);
        logoutDialog.setContentResource(R.string.logout_tip);
        logoutDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                view.showLoading();
                enqueueRequest(SRequestFactory.createPersonal().logout(),
                               new LogoutRequestListener(SettingsPresenter.this));
            }
        });
        logoutDialog.show();
    }

    @Override
    public void checkUpgrade() {
        view.showLoading();

        IRequestListener requestListener = new IRequestListener() {
            @Override
            public void onSuccess(Call call, Object data, Status status) {
                OutUpgradeInfo info = (OutUpgradeInfo) data;
                if (view != null) {
                    view.hideLoading();
                }
                // An upgrade dialog appears only when isNeedUpgrade equals 1 and upgrade details
                // are present. Any other successful reply counts as already up to date, while an
                // unsuccessful status or null data shows the error toast.
                if (status.isSuccess() && info != null) {
                    if (info.getIsNeedUpgrade() == 1 && info.getAppUpgradeInfo() != null) {
                        view.showUpgradeDialog(info);
                    } else {
                        ToastUtils.showToast(mContext, R.string.is_last_version);
                    }
                } else {
                    ToastUtils.showToast(mContext, R.string.check_upgrade_error);
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable t) {
                if (view != null) {
                    view.hideLoading();
                }
                ToastUtils.showToast(mContext, R.string.check_upgrade_error);
            }
        };
        enqueueRequest(SRequestFactory.createGlobal().getUpgradeVersion(), requestListener);
    }

    /**
     * Every call goes out under the same tag, which is what lets destroy cancel them in one step.
     */
    final <T> void enqueueRequest(Call<RequestResult<T>> call, IRequestListener listener) {
        SRetrofit.get().enqueue(TAG, call, listener);
    }

}
