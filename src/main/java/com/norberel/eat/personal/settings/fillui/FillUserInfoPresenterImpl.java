/*
 * Saves the family day chosen in the form. saveUserInfo shows loading and posts
 * InSaveUserInfo.obtain(date, type) through the personal API under the tag
 * "FillUserInfoPresenterIm". On a reply it hides loading, calls onSaveSuccess only for a
 * successful status, and calls onRequestFinished on every outcome. destroy cancels by the same
 * tag, so both strings must stay equal.
 */
package com.norberel.eat.personal.settings.fillui;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.domain.InSaveUserInfo;

import retrofit2.Call;

/***
 * 填写个人信息
 */
public final class FillUserInfoPresenterImpl implements FillUserInfoContract.Presenter {
    FillUserInfoContract.FillUserInfoView view;

    @Override
    public final void attachView(FillUserInfoContract.FillUserInfoView v) {
        view = v;
    }

    @Override
    public final void create() {

    }

    @Override
    public final void destroy() {
        SRetrofit.get().cancelCalls("FillUserInfoPresenterIm");
    }

    @Override
    public final void saveUserInfo(long date, int type) {
        view.showLoading();
        Call<RequestResult<Object>> resultCall = SRequestFactory.createPersonal().postUserInfo(InSaveUserInfo.obtain(date, type));
        IRequestListener<Object> listen = new IRequestListener<Object>() {
            @Override
            public final void onSuccess(Call<RequestResult<Object>> call, Object resultData, Status status) {
                view.hideLoading();
                if (status.isSuccess()) {
                    view.onSaveSuccess();
                }
                // Runs after onSaveSuccess on success and also on a failed status, so the view
                // sees the end of each request exactly once.
                view.onRequestFinished();
            }

            @Override
            public final void onFailed(Call<RequestResult<Object>> call, Status status, Throwable throwable) {
                view.hideLoading();
                view.onRequestFinished();
            }
        };
        SRetrofit.get().enqueue("FillUserInfoPresenterIm", resultCall, listen);
    }
}
