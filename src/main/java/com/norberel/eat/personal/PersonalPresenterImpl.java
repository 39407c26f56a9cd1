/*
 * Fetches the personal screen's user info, order counts and coupon count through SRetrofit and
 * pushes each result into the attached view. Every request is tagged "PersonalPresenterImpl" so
 * destroy() can cancel all pending ones at once. Calls must come in the order attachView, create,
 * the load methods, then destroy; create() and every callback use view, and create() registers the
 * presenter on the EventBus so a UserInfoChangedEvent starts a new fetch. User info is cached in
 * the User singleton and shown from there first.
 */
package com.norberel.eat.personal;

import android.content.Context;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.EatApplication;
import com.norberel.eat.global.event.UserInfoChangedEvent;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.global.net.StatusCode;
import com.norberel.eat.personal.domain.OutCouponNum;
import com.norberel.eat.personal.domain.OutOrderNum;
import com.norberel.eat.personal.domain.OutUserInfo;
import com.norberel.eat.personal.domain.User;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public final class PersonalPresenterImpl implements PersonalContract.Presenter {
    PersonalContract.PersonalView view;
    /**
     * Becomes true after the first successful fetch and stays true for this presenter's lifetime,
     * which limits the background refresh in loadUserInfo to the period before any fetch has
     * succeeded.
     */
    boolean userInfoLoaded = false;

    @Override
    public final void attachView(PersonalContract.PersonalView view) {
        this.view = view;
    }

    private Context mContext;

    public PersonalPresenterImpl(Context cxt) {
        this.mContext = cxt;
    }

    @Override
    public final void create() {
        EventBus.getDefault().register(this);
        // view must already be attached, since both branches call it.
        if(User.getInstance().isLogin()) {
            view.hideLoginEntry();


        }else{
            view.showLoginUI(null);
        }
    }

    @Override
    public final void loadUserInfo() {
        if (!User.getInstance().isLogin()) {
            view.showLoginUI(null);
        } else {
            // Cached info is shown at once, then a silent fetch with no loading dialog runs until
            // one succeeds. With no cache, the fetch shows the loading dialog instead.
            if (User.getInstance().getUserInfo() != null) {
                view.showUserInfo(User.getInstance().getUserInfo());
                if (!userInfoLoaded) {
                    fetchUserInfo(false);
                }
            } else {
                getUserInfoInternal(null);
            }

        }
    }

    /**
     * withLoading keeps showLoading and hideLoading paired. A reply whose status is not a success,
     * or any failure other than an invalid token, ends in showUserInfo(null). An invalid token
     * resets the view to the logged-out look.
     */
    private void fetchUserInfo(final boolean withLoading) {
        if(withLoading){
            view.showLoading();
        }
        enqueueRequest(SRequestFactory.createPersonal().getUserInfo(), new IRequestListener() {
            @Override
            public final void onSuccess(Call call, Object o, Status status) {
                OutUserInfo result = (OutUserInfo) o;
                if(withLoading) {
                    view.hideLoading();
                }
                if (status.isSuccess()) {
                    userInfoLoaded = true;
                    // The fresh info replaces the cached copy, so the next loadUserInfo shows it
                    // without waiting for the network.
                    User.getInstance().setUserInfo(result);
                    view.showUserInfo(result);
                } else {
                    view.showUserInfo(null);
                }
            }

            @Override
            public final void onFailed(Call call, Status status, Throwable throwable) {
                if(withLoading) {
                    view.hideLoading();
                }
                if (status.code == StatusCode.CODE_TOKEN_INVALID) {
                    view.showLoginUI(null);
                } else {
                    view.showUserInfo(null);
                }
            }
        });
    }

    @Subscribe
    public final void getUserInfoInternal(UserInfoChangedEvent userInfoChangedEvent) {
        fetchUserInfo(true);
    }

    @Override
    public final void loadOrderCount() {
        if (User.getInstance().isLogin()) {
            enqueueRequest(SRequestFactory.createPersonal().getOrderNum(), new IRequestListener() {
                @Override
                public final void onSuccess(Call call, Object o, Status status) {
                    List<OutOrderNum> result = (List<OutOrderNum>) o;
                    if (status.isSuccess() && result != null) {
                        // Badges change only when the list has entries; an empty list, a failed
                        // status or a failed call leaves the previous numbers on screen.
                        if (!result.isEmpty()) {
                            view.showWillPayCount(countByStatus(result, 0));
                            view.showWillSendCount(countByStatus(result, 1));
                            view.showWillRecvCount(countByStatus(result, 2));
                        }
                    }

                }

                @Override
                public final void onFailed(Call call, Status status, Throwable throwable) {

                }
            });
        }
    }

    /**
     * Returns the order count of the first non-null item whose status type matches, not a sum;
     * with no match the result is 0. For example, with items (status 0, 3 orders) and (status 2, 1
     * order), status 1 gives 0 and status 2 gives 1.
     */
    static int countByStatus(List<OutOrderNum> data, int status) {
        int count = 0;
        for (OutOrderNum item : data) {
            if (item != null) {
                if (status == item.getStatusType()) {
                    count = item.getOrderNum();
                    break;
                }
            }
        }

        return count;
    }

    @Override
    public final void loadCouponCount() {
        if (User.getInstance().isLogin()) {
            enqueueRequest(SRequestFactory.createPersonal().getUserCouponCount(1), new IRequestListener() {
                @Override
                public final void onSuccess(Call call, Object o, Status status) {
                    OutCouponNum result = (OutCouponNum) o;
                    if(status != null && status.isSuccess() && result != null) {
                        // Storing the count app-wide lets the fragment's CouponDotEvent handler
                        // show it again without a new request.
                        EatApplication.getInstance().appGlobal.couponCount = result.getCouponNum();
                        if (view != null) {
                            view.showCouponCount(result.getCouponNum());
                        }
                    }

                }

                @Override
                public final void onFailed(Call call, Status status, Throwable throwable) {

                }
            });
        }
    }

    @Override
    public final void destroy() {
        EventBus.getDefault().unregister(this);
        // This cancels every call that enqueueRequest queued under this tag.
        SRetrofit.get().cancelCalls("PersonalPresenterImpl");
    }

    private static <T> void enqueueRequest(Call<RequestResult<T>> call, IRequestListener listener) {
        SRetrofit.get().enqueue("PersonalPresenterImpl", call, listener);
    }
}
