/*
 * Runs the app's start-up data loading, first making sure a session id exists. initLogic reads the
 * stored session id. With none, it requests visitor info, and the callback stores any returned id
 * and then loads data; with one, it loads data at once. loadAppData fetches the cart count when
 * enabled, then cities, the coupon count for logged-in users, the general and image configs, and
 * reports the push registration id. Requests go through SRetrofit.enqueue with listener callbacks,
 * so after a visitor request, loading continues from the callback whether that request succeeded
 * or failed.
 */
package com.norberel.eat.global.request;

import android.text.TextUtils;

import com.norberel.base.BaseApplication;
import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.EatApplication;
import com.norberel.eat.global.config.ConfigProcessor;
import com.norberel.eat.global.event.CouponDotEvent;
import com.norberel.eat.global.event.SessionIdUpdatedEvent;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.global.push.JPushEatReceiver;
import com.norberel.eat.location.state.LocationUpdater;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.domain.OutCouponNum;
import com.norberel.eat.personal.domain.User;
import com.norberel.imgcofig.ImageConfigProcessor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public final class AppInitializer {
    public final void initLogic() {
        String sessionId = PrefsUtils.getSessionId(EatApplication.getInstance());
        printLog(" initLogic sessionId = " + sessionId);

        // TextUtils.isEmpty treats both null and "" as having no session.
        if (TextUtils.isEmpty(sessionId)) {
            initVisitorInfo(true);
        } else {
            loadAppData();
        }
    }

    private void loadAppData() {
        BaseApplication app = EatApplication.getInstance();
        boolean showCartNum = ConfigProcessor.getInstance().isShowCartNum();
        printLog(" processGetCartCount ,  showCartNum = " + showCartNum);
        // The cart count is requested only when the config flag allows it.
        if (showCartNum) {
            CartProcessor cartProcessor = new CartProcessor();
            cartProcessor.loadCartCount();
        }
        LocationUpdater.fetchCities(null);

        if (User.getInstance().isLogin()) {
            Call<RequestResult<OutCouponNum>> request = SRequestFactory.createPersonal().getUserCouponCount(1);
            SRetrofit.get().enqueue(request, new IRequestListener<OutCouponNum>() {
                @Override
                public void onSuccess(Call<RequestResult<OutCouponNum>> call, OutCouponNum outCouponNum, Status status) {
                    // On success, the count is stored on the application's global state and
                    // CouponDotEvent is posted for listeners. onFailed does nothing, so on failure
                    // the previous count stays.
                    if (status != null && status.isSuccess() && outCouponNum != null) {
                        EatApplication.getInstance().appGlobal.couponCount = outCouponNum.getCouponNum();
                        EventBus.getDefault().post(new CouponDotEvent());
                    }
                }

                @Override
                public void onFailed(Call<RequestResult<OutCouponNum>> call, Status status, Throwable t) {

                }
            });
        }
        //后台拉取配置文件
        ConfigProcessor.getInstance().pullConfig(app);
        //开始拉取图片配置
        ImageConfigProcessor.getInstance().initConfig();
        // initConfig is called before pullConfig on the image processor.
        ImageConfigProcessor.getInstance().pullConfig(app);

        JPushEatReceiver.reportRegistrationId(app);
    }


    /**
     * Passing false refreshes the session id without reloading app data; initLogic passes true.
     */
    public final void initVisitorInfo(final boolean loadData) {
        Call<RequestResult<String>> request = SRequestFactory.createGlobal().getVisitorInfo();
        SRetrofit.get().enqueue(request, new IRequestListener<String>() {
            @Override
            public void onSuccess(Call<RequestResult<String>> call, String s, Status status) {
                printLog(" initVisitorInfo onSucc , sessionId = " + status.sessionId);
                storeSession(status, loadData);
            }

            @Override
            public void onFailed(Call<RequestResult<String>> call, Status status, Throwable t) {
                printLog(" initVisitorInfo onFailed " + status);
                // The failure path also calls storeSession, so with loadData true, data loading
                // still runs, and any session id on the failure status is stored.
                storeSession(status, loadData);
            }

        });

    }

    /**
     * A non-empty session id is saved and announced through SessionIdUpdatedEvent before
     * loadAppData starts. An empty id leaves the stored preference unchanged, but data loading
     * still runs when loadData is true.
     */
    protected final void storeSession(Status status, boolean loadData) {
        if (!TextUtils.isEmpty(status.sessionId)) {
            PrefsUtils.setSessionId(EatApplication.getInstance(), status.sessionId);
            EventBus.getDefault().post(new SessionIdUpdatedEvent());
        }
        if(loadData){
            loadAppData();
        }
    }

    protected final void printLog(String log) {
        String tag = getClass().getSimpleName();
        // Each message is logged under the class's simple name with " inittag " in front.
        Logger.info(tag, " inittag " + log);
    }
}
