/*
 * Decides which timestamp each member QR code is built from. The first load shows a code at once
 * using device time. Each later load starts the view's spinner and asks the server for its time.
 * It then stops the spinner and shows a code with the server time when that is positive, or with
 * device time otherwise. The view's showQrCode schedules the next load, which closes the cycle.
 */
package com.norberel.eat.personal.member.qr;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.domain.OutServerTime;

import retrofit2.Call;

public final class MemberQrPresenterImpl implements MemberQrContract.Presenter {
    MemberQrContract.MemberQrView view;
    long memberId;
    /**
     * Cleared after the first load, so only that load skips the network request.
     */
    private boolean firstLoad = true;

    @Override
    public final void attachView(MemberQrContract.MemberQrView view) {
        this.view = view;
    }

    @Override
    public final void create() {
        loadQrCode();
    }

    @Override
    public final void setMemberId(final long memberId) {
        this.memberId = memberId;
    }

    @Override
    public final void loadQrCode() {
        final long successTime = System.currentTimeMillis();
        //首次按照手机时间显示二维码，之后使用服务器时间
        if (firstLoad) {
            view.showQrCode(successTime, memberId);
            //设置为非第一次刷新
            firstLoad = false;
        } else {
            view.startRefreshAnimation();
            final Call<RequestResult<OutServerTime>> call =
                    SRequestFactory.createGlobal().getServerTime();
            IRequestListener<OutServerTime> requestListener = new IRequestListener<OutServerTime>() {

                @Override
                public void onSuccess(Call call, OutServerTime body, Status status) {
                    view.stopRefreshAnimation();
                    final long t = System.currentTimeMillis();
                    final long serverTime;
                    if (status.isSuccess() && body != null &&
                            (serverTime = body.getCurrentTime()) > 0) {
                        view.showQrCode(serverTime, memberId);
                    } else {
                        view.showQrCode(t, memberId);
                    }
                }

                @Override
                public void onFailed(Call call, Status status, Throwable throwable) {
                    view.stopRefreshAnimation();
                    // A failed request still shows a fresh code, so the view's refresh cycle keeps
                    // running.
                    view.showQrCode(System.currentTimeMillis(), memberId);
                }
            };
            // Calls are tagged with KEY so destroy can cancel any that are still in flight when
            // the screen goes away.
            SRetrofit.get().enqueue(KEY, call, requestListener);
        }
    }

    private static final String KEY = "MemberQrPresenterImpl";

    @Override
    public final void destroy() {
        SRetrofit.get().cancelCalls(KEY);
    }
}
