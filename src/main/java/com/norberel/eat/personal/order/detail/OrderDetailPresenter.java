/*
 * Drives the detail screen for one orderId. create registers with EventBus and loads the detail,
 * and every request is enqueued under mTag so destroy can cancel what is pending. The loaded
 * detail is cached for cancelOrder, which maps a list position to a reason type. A successful
 * cancel or confirm reloads the detail and posts OrderStatusChangedEvent. An InitResult with
 * sdkSucc also reloads. attachView must come before create, because loading calls view.showLoading
 * without a null check.
 */
package com.norberel.eat.personal.order.detail;

import android.app.Activity;
import android.text.TextUtils;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.event.InitResult;
import com.norberel.eat.global.event.OrderStatusChangedEvent;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.domain.OutOrderDetail;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public final class OrderDetailPresenter implements OrderDetailContract.Presenter {
    private OrderDetailContract.OrderDetailView view;
    /**
     * One tag per presenter instance lets destroy cancel exactly this screen's calls.
     */
    private final String mTag = getClass().getSimpleName();
    private OutOrderDetail orderDetail;
    private Activity activity;
    private long orderId;

    @Override
    public final void attachView(OrderDetailContract.OrderDetailView attachedView) {
        // Must run before create, cancelOrder or confirmReceipt, which call view methods directly.
        view = attachedView;
    }

    public OrderDetailPresenter(Activity activity, long orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public final void create() {
        // Registration is needed for eventPayStatusChange to receive InitResult, and destroy
        // undoes it.
        EventBus.getDefault().register(this);
        loadOrderDetail();
    }

    @Override
    public final void destroy() {
        EventBus.getDefault().unregister(this);
        // Cancels requests still pending under mTag when the screen goes away.
        SRetrofit.get().cancelCalls(mTag);
    }

    @Override
    public final void loadOrderDetail() {
        // The view is used unchecked here, while the callbacks below check it for null.
        view.showLoading();

        Call<RequestResult<OutOrderDetail>> call = SRequestFactory.createPersonal().getOrderDetail(orderId);
        request(call, new IRequestListener<OutOrderDetail>() {
            @Override
            public final void onSuccess(Call<RequestResult<OutOrderDetail>> call, OutOrderDetail data, Status status) {
                printLog(" getOrderDetail succ , data = " + data + ", status = " + status);
                // The cached detail is replaced on every success, even with null data, and cleared
                // on failure. cancelOrder reads it.
                orderDetail = data;
                if (view != null) {
                    view.hideLoading();
                    if (null != data) {
                        view.showOrderDetail(data);
                        // Records the loaded order's statusValue for analytics on each successful
                        // load with data.
                        trackEvent("OrderDetail", "OrderDetail", "OrderStatus", data.statusValue);
                    } else {
                        // A reply with null data is treated as a load error and shows the returned
                        // status.
                        view.showLoadError(status);
                    }
                }
            }

            @Override
            public final void onFailed(Call<RequestResult<OutOrderDetail>> call, Status status, Throwable throwable) {
                printLog(" getOrderDetail failed , status = " + status);
                // Clearing the cache makes cancelOrder return early until a later load succeeds.
                orderDetail = null;
                if (view != null) {
                    view.hideLoading();
                    view.showLoadError(status);
                }
            }
        });
    }

    @Override
    public final void cancelOrder(int reasonIndex) {
        printLog(" cancelOrder reasonIndex = " + reasonIndex);
        // Without a loaded detail there is no reason list, so no request is sent and no loading is
        // shown.
        if (orderDetail == null) {
            printLog(" cancelOrder mCurrentData is null ");
            return;
        }

        final List<OutOrderDetail.CancelReason> cancelReasons = orderDetail.cancelReasons;
        // A null or empty reason list also ends here quietly.
        if (cancelReasons == null || cancelReasons.isEmpty()) {
            printLog(" cancelOrder cancelReasons = " + cancelReasons);
            return;
        }
        // reasonIndex must lie within cancelReasons. get throws for an out-of-range value.
        final OutOrderDetail.CancelReason reason = cancelReasons.get(reasonIndex);
        // The server gets the reason's type field. For example, reasonIndex 1 sends the type of
        // the second listed reason.
        final int reasonId = reason.type;

        // Loading is shown only after the checks pass, so an early return leaves the screen
        // unchanged.
        view.showLoading();

        Call<RequestResult<Object>> call = SRequestFactory.createPersonal().cancelOrder(orderId, reasonId);
        request(call, new IRequestListener<Object>() {
            @Override
            public final void onSuccess(Call<RequestResult<Object>> call, Object data, Status status) {
                printLog(" cancelOrder succ , data = " + data + ", status = " + status);
                if (view != null) {
                    view.hideLoading();
                    // A response can arrive yet carry a failure status, so the status decides the
                    // outcome. On success, the detail is reloaded and OrderStatusChangedEvent tells other screens
                    // the order changed.
                    if (status.isSuccess()) {
                        view.onCancelSuccess();
                        ToastUtils.showToast(activity, R.string.cancelorder_succ);
                        // The reload calls showLoading again and replaces the cached detail.
                        loadOrderDetail(); // 重新请求数据
                        EventBus.getDefault().post(new OrderStatusChangedEvent());
                    } else {
                        // The server's first message is preferred, and the local cancel-failed
                        // text is used only when it is empty.
                        String msg = status.getFirstMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = activity.getString(R.string.cancelorder_failed);
                        }
                        ToastUtils.showToast(activity, msg);
                    }
                }

                // Tracking runs after every reply reaching onSuccess, whatever the status and even
                // with no view.
                trackEvent("OrderCancel", "", "Reason", reason.value);
            }

            @Override
            public final void onFailed(Call<RequestResult<Object>> call, Status status, Throwable throwable) {
                printLog(" cancelOrder failed status = " + status);
                if (view != null) {
                    view.hideLoading();
                    // A failed call can still carry a success status, so the same two branches as
                    // onSuccess apply here. No analytics event is sent on this path.
                    if (status.isSuccess()) {
                        view.onCancelSuccess();
                        ToastUtils.showToast(activity, R.string.cancelorder_succ);
                        loadOrderDetail(); // 重新请求数据
                        EventBus.getDefault().post(new OrderStatusChangedEvent());
                    } else {
                        String msg = status.getFirstMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = activity.getString(R.string.cancelorder_failed);
                        }
                        ToastUtils.showToast(activity, msg);
                    }
                }
            }
        });
    }

    @Override
    public final void confirmReceipt() {
        // Unlike cancelOrder, this needs no cached detail, only orderId.
        view.showLoading();

        Call<RequestResult<Object>> call = SRequestFactory.createPersonal().confirmReceipt(orderId);
        request(call, new IRequestListener<Object>() {
            @Override
            public final void onSuccess(Call<RequestResult<Object>> call, Object data, Status status) {
                printLog(" confirmReceipt succ , data = " + data + ", status = " + status);
                if (view != null) {
                    view.hideLoading();
                    // Handled like cancel: success reloads and posts OrderStatusChangedEvent, while failure shows
                    // the server's message or the local fallback.
                    if (status.isSuccess()) {
                        view.onConfirmSuccess();
                        ToastUtils.showToast(activity, R.string.confirm_receipt_succ);
                        loadOrderDetail(); // 重新请求数据
                        EventBus.getDefault().post(new OrderStatusChangedEvent());
                    } else {
                        String msg = status.getFirstMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = activity.getString(R.string.confirm_receipt_failed);
                        }

                        ToastUtils.showToast(activity, msg);
                    }
                }
            }

            @Override
            public final void onFailed(Call<RequestResult<Object>> call, Status status, Throwable throwable) {
                printLog(" confirmReceipt failed status = " + status);
                if (view != null) {
                    view.hideLoading();
                    // As in cancelOrder, a success status in onFailed is handled as a success.
                    if (status.isSuccess()) {
                        view.onConfirmSuccess();
                        ToastUtils.showToast(activity, R.string.confirm_receipt_succ);
                        loadOrderDetail(); // 重新请求数据
                        EventBus.getDefault().post(new OrderStatusChangedEvent());
                    } else {
                        String msg = status.getFirstMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = activity.getString(R.string.confirm_receipt_failed);
                        }
                        ToastUtils.showToast(activity, msg);
                    }
                }
            }
        });
    }

    @Subscribe
    public final void eventPayStatusChange(InitResult event) {
        printLog(" eventPayStatusChange , " + event);
        // Only a successful pay result reloads the detail, so the shown state follows the payment.
        if (event.sdkSucc) {
            loadOrderDetail();
        }
    }

    public final void trackEvent(String cat, String action, String key, String label) {
        Analytics.onEventWithKeyValue(activity, cat, action, key, label);
    }

    final void printLog(String msg) {
        Logger.info(this.getClass().getSimpleName(), msg);
    }

    /**
     * Every request goes through here so each one carries mTag and can be cancelled in destroy.
     */
    private <T> void request(Call<RequestResult<T>> call, IRequestListener<T> listener) {
        SRetrofit.get().enqueue(mTag, call, listener);
    }
}
