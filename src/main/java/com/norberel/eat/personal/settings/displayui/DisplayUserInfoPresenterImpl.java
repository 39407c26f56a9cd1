/*
 * Loads the user's info for the display screen. create shows loading and enqueues the personal
 * getUserInfo call under the tag "DisplayUserInfoImpl". On a reply it hides loading, and a
 * successful non-null result is stored in the User singleton and its family day is passed to the
 * view. destroy cancels by the same tag, so the two strings must match.
 */
package com.norberel.eat.personal.settings.displayui;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.domain.OutUserInfo;
import com.norberel.eat.personal.domain.User;

import retrofit2.Call;

public final class DisplayUserInfoPresenterImpl implements DisplayUserInfoContract.Presenter {

    DisplayUserInfoContract.DisplayUserInfoView view;

    @Override
    public final void attachView(DisplayUserInfoContract.DisplayUserInfoView v) {
        view = v;
    }

    @Override
    public final void create() {
        // A view must already be attached, because create uses it without a null check.
        view.showLoading();

        Call<RequestResult<OutUserInfo>> userInfoCall = SRequestFactory.createPersonal().getUserInfo();
        IRequestListener<OutUserInfo> listener = new IRequestListener<OutUserInfo>() {
            @Override
            public final void onSuccess(Call<RequestResult<OutUserInfo>> call, OutUserInfo resultData, Status status) {
                view.hideLoading();
                // A failed status or a null body leaves the view unchanged apart from the hidden
                // loading dialog.
                if (status.isSuccess()) {
                    if (resultData != null) {
                        User.getInstance().setUserInfo(resultData);
                        view.showFamilyDay(resultData.getFamilyDayType(), resultData.getFamilyDay());
                    }
                }
            }

            @Override
            public final void onFailed(Call<RequestResult<OutUserInfo>> call, Status status, Throwable throwable) {
                view.hideLoading();
            }
        };
        SRetrofit.get().enqueue("DisplayUserInfoImpl", userInfoCall, listener);
    }

    @Override
    public final void destroy() {
        SRetrofit.get().cancelCalls("DisplayUserInfoImpl");
    }
}
