/*
 * Handles the server's reply to a logout request that SettingsPresenter enqueues. It reads the
 * presenter's package-visible view and context to hide the loading dialog and to show the failure
 * toast. On a successful status it clears the stored user, posts TokenExpiredEvent on the default
 * EventBus and tells the view to close.
 */
package com.norberel.eat.personal.settings;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.event.TokenExpiredEvent;
import com.norberel.eat.personal.domain.User;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

final class LogoutRequestListener implements IRequestListener {
    final SettingsPresenter presenter;

    LogoutRequestListener(SettingsPresenter settingsPresenter) {
        presenter = settingsPresenter;
    }

    @Override
    public void onSuccess(Call call, Object data, Status status) {
        if (presenter.view != null) {
            presenter.view.hideLoading();
        }
        // User data is cleared before TokenExpiredEvent is posted, then the screen closes.
        if (status.isSuccess()) {
            // The session id carried in the reply status is passed along when the user is wiped
            // from disk and memory.
            User.getInstance().clearUserInfoDiskAndMemory(status.sessionId);
            EventBus.getDefault().post(new TokenExpiredEvent());
            if (presenter.view != null) {
                presenter.view.onLogoutSucceeded();
            }
        } else {
            // A reply that arrives but carries an unsuccessful status still counts as a failed
            // logout, and the stored user data is left in place.
            ToastUtils.showToast(presenter.mContext, R.string.logout_fail_tip);
        }
    }

    @Override
    public void onFailed(Call call, Status status, Throwable t) {
        presenter.view.hideLoading();
        ToastUtils.showToast(presenter.mContext, R.string.logout_fail_tip);
    }
}
