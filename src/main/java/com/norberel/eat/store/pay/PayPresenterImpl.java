/*
 * Runs the payment-selection screen. It loads the pay-center data for the order and keeps the
 * chosen pay type. On pay click it saves that type, then starts WeChat Pay, Alipay or the cash/POS
 * tip screen. The WeChat and Alipay SDKs report back through EventBus events, which start a server
 * check and then open the pay-result page. setPayOrder and attachView must run before create,
 * since every request reads payOrder.orderId. destroy unregisters from EventBus and cancels every
 * request sent under this presenter's tag.
 */
package com.norberel.eat.store.pay;

import android.content.Context;
import android.content.Intent;

import com.norberel.base.BaseActivity;
import com.norberel.common.analytics.Analytics;
import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.common.util.DeviceInfo;
import com.norberel.common.util.NetworkUtils;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.appstate.LaunchStats;
import com.norberel.eat.global.log.LogManager;
import com.norberel.eat.global.log.LogRecord;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.store.domain.InCheckAlipayData;
import com.norberel.eat.store.domain.InSavePaymentType;
import com.norberel.eat.store.domain.OutCheckPayData;
import com.norberel.eat.store.domain.OutPayCenter;
import com.norberel.eat.store.domain.PayChannel;
import com.norberel.eat.store.params.PayCenterParams;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.pay.ali.AliPayHandler;
import com.norberel.pay.ali.AlipaySuccEvent;
import com.norberel.pay.ali.OutPreAliPayData;
import com.norberel.pay.wx.InWxPrePayParams;
import com.norberel.pay.wx.OutWxPrePayData;
import com.norberel.pay.wx.WxPayFailedEvent;
import com.norberel.pay.wx.WxPayHandler;
import com.norberel.pay.wx.WxPaySuccEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * Payment selection
 */
public final class PayPresenterImpl implements PayContract.PayCenterPresenter {

    /**
     * Every request goes through enqueue with this tag, so one cancelCalls in destroy stops them
     * all.
     */
    private final String mTag;

    private PayContract.PayCenterView view;

    /**
     * Used for toasts, analytics, starting activities and as the host for the Alipay call.
     */
    BaseActivity activity;

    private PayCenterParams payOrder;

    /**
     * Set on each pay click; the failure handlers subtract it from the current time to log how
     * long the payment attempt took.
     */
    private long payStartTime = 0;

    
    public PayPresenterImpl(BaseActivity activity) {
        mTag = getClass().getSimpleName();
        this.activity = activity;
    }

    @Override
    public void attachView(PayContract.PayCenterView view) {
        this.view = view;
    }

    @Override
    public void create() {
        // Registers before any request is sent, so the pay result events can reach the @Subscribe
        // methods.
        EventBus.getDefault().register(this);
        
        String storeId = "" + HostConfig.getCurrentStoreId();
        Analytics.onEvent(activity,"PayPage",storeId);
        // setPayOrder must have run first, because requestPayCenter reads payOrder.orderId. A
        // null type asks the server for its default selection.
        requestPayCenter(null);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        // Cancels pending calls so no listener updates the view after the screen is gone.
        SRetrofit.get().cancelCalls(mTag);
    }

    @Override
    public void setPayOrder(PayCenterParams payOrder) {
        this.payOrder = payOrder; 
    }

    @Override
    public void onRetry() {
        requestPayCenter(null);
    }

    /**
     * Fetches pay-center data for the order. A non-null ptype asks the server to recompute with
     * that type. On success the server's checkedPayType goes into both selectedPayType and the
     * view, so the type paid with matches the one shown as checked.
     */
    private void requestPayCenter(Integer ptype) {
        showLoading();
        IRequestListener<OutPayCenter> listener = new IRequestListener<OutPayCenter>() {
            @Override
            public void onSuccess(Call<RequestResult<OutPayCenter>> call, OutPayCenter data, Status status) {
                hideLoading();
                if (status.isSuccess() && data != null) {
                    // 支付时用服务器选中的支付方式, 与界面勾选的一致
                    selectedPayType = data.checkedPayType;
                    view.showPayCenter(data, data.checkedPayType);
                } else {
                    view.showCheckError(status);
                }
            }

            @Override
            public void onFailed(Call<RequestResult<OutPayCenter>> call, Status status, Throwable t) {
                hideLoading();
                // data is null here, so every failure ends in showCheckError(status).
                OutPayCenter data = null;
                if (status.isSuccess() && data != null) {
                    view.showPayCenter(data, data.checkedPayType);
                } else {
                    view.showCheckError(status);
                }
            }
        };

        // Throws if payOrder was never set.
        Call<RequestResult<OutPayCenter>> request = SRequestFactory.createPay().getPayCenterData(payOrder.orderId, ptype);
        enqueue(request, listener);
    }

    
    /**
     * The server's checkedPayType of each load, or the type the user picked. onPayClick treats -1
     * as no selection.
     */
    private int selectedPayType = 0;
    /**
     * Stores the pick at once, then reloads the pay center with it; the reload's success
     * overwrites selectedPayType with the server's checkedPayType. isSelected is only logged.
     */
    @Override
    public void selectPayType(int payType, boolean isSelected) {
        printLog(" selectedPaymentType payType = " + payType +  ", isSelected = " + isSelected);
        this.selectedPayType = payType;
        requestPayCenter(payType);
    }

    @Override
    public void onPayClick() {
        printLog(" clickPay " + selectedPayType);

        // -1 means no type is selected, so nothing is saved or paid.
        if (selectedPayType == -1) {
            ToastUtils.showToast(activity, R.string.noselected_payment_tipinfo);
            return;
        }

        // The outcome of saving the pay type is only logged; the payment does not wait for it.
        IRequestListener<Object> savePayTypeListener = new IRequestListener<Object>() {
            @Override
            public void onSuccess(Call<RequestResult<Object>> call, Object data, Status status) {
                printLog(" onSuccess succ " + status);
            }

            @Override
            public void onFailed(Call<RequestResult<Object>> call, Status status, Throwable appException) {
                printLog(" onFailed " + status + "," + appException);
            }
        };

        // Enqueued before the channel checks, so the type is saved even when WeChat turns out to
        // be missing below.
        enqueue(SRequestFactory.createPay().savePaymentType(new InSavePaymentType(payOrder.orderId, selectedPayType)), savePayTypeListener);
        payStartTime = System.currentTimeMillis();
        
        // PayChannel picks the branch; a type matching none of them gets only the save above.
        if (PayChannel.isPayWechat(selectedPayType)) {
            
            Context appContext = activity.getApplicationContext();
            final WxPayHandler handler = new WxPayHandler(appContext);
            
            // These checks run before showLoading, so returning early leaves no spinner on screen.
            if (!handler.isWXInstalled()) {
                ToastUtils.showToast(appContext, R.string.pay_wx_notinstalled);
                return;
            }
            if (!handler.isPaySupported()) {
                ToastUtils.showToast(appContext, R.string.pay_wx_nosupported);
                return;
            }
            
            showLoading();
            InWxPrePayParams params = new InWxPrePayParams();
            params.appName = DeviceInfo.getAppLabel(appContext);
            params.clientIp = NetworkUtils.getIpAddress(appContext);
            params.orderId = payOrder.orderId;
            
            IRequestListener<OutWxPrePayData> requestListener = new IRequestListener<OutWxPrePayData>() {
                @Override
                public void onSuccess(Call<RequestResult<OutWxPrePayData>> call, OutWxPrePayData data, Status status) {
                    printLog(" pay succ , status = " + status + ", data = " + data);
                    hideLoading();
                    // Hands the prepay data to the WeChat SDK; the outcome comes back later as
                    // WxPaySuccEvent or WxPayFailedEvent.
                    if (status.isSuccess() && data != null) {
                        OutWxPrePayData requestData = data;
                        handler.callWXApi(requestData);
                    }
                }

                @Override
                public void onFailed(Call<RequestResult<OutWxPrePayData>> call, Status status, Throwable appException) {
                    printLog(" pay failed , status = " + status + ", e = " + appException);
                    hideLoading();
                    ToastUtils.showToast(appContext, R.string.prepay_getfailed);
                }
            };
            enqueue(SRequestFactory.createPay().wxPrepay(params), requestListener);
        } else if (PayChannel.isAlipay(selectedPayType)) {
            showLoading();
            IRequestListener<String> requestListener = new IRequestListener<String>() {
                @Override
                public void onSuccess(Call<RequestResult<String>> call, String data, Status status) {
                    // The server returns the Alipay order info as a string, wrapped here; payData
                    // is never null, so the status alone decides the branch.
                    OutPreAliPayData payData = new OutPreAliPayData();
                    payData.orderInfos = data;

                    hideLoading();
                    if (status.isSuccess() && payData != null) {
                        AliPayHandler handler = new AliPayHandler();
                        handler.callAliPay(activity, payData);
                    } else {
                        ToastUtils.showToast(activity, R.string.prepay_getfailed);
                    }
                }

                @Override
                public void onFailed(Call<RequestResult<String>> call, Status status, Throwable appException) {

                    hideLoading();
                    // payData is null, so any failure here shows the prepay_getfailed toast.
                    OutPreAliPayData payData = null;
                    if (status.isSuccess() && payData != null) {
                        AliPayHandler handler = new AliPayHandler();
                        handler.callAliPay(activity, payData);
                    } else {
                        ToastUtils.showToast(activity, R.string.prepay_getfailed);
                    }
                }
            };
            enqueue(SRequestFactory.createPay().preAlipay(payOrder.orderId), requestListener);
        } else if (PayChannel.isCashPay(selectedPayType)
                || PayChannel.isPosCardPay(selectedPayType)) {
            
            // Cash and POS card payments have no online step: the tip screen gets the type under
            // "k_pay_type", and this screen closes.
            Intent intent = new Intent(activity, OrderFoodPayTipActivity.class);
            intent.putExtra("k_pay_type", selectedPayType);
            activity.startActivity(intent);
            activity.popBackStackOrFinish();
        }
    }

    /**
     * The view may not be attached yet, so both loading helpers check for null.
     */
    private void showLoading() {
        if (view != null) {
            view.showProgress();
        }
    }

    void hideLoading() {
        if (view != null) {
            view.hideProgress();
        }
    }


    protected void printLog(String message) {
        Logger.info(getClass().getSimpleName(), message);
    }

    /**
     * ThreadMode.MAIN delivers this on the UI thread. The pay button is disabled first so the user
     * cannot pay again while the server checks the WeChat payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventWxPaySucc(WxPaySuccEvent wxPaySuccEvent) {
        printLog(" paytag eventWxPaySucc... ");
        if (view == null) {
            printLog(" paytag eventWxPaySucc view is null ");
            return;
        }
        view.disablePayButton();

        IRequestListener<OutCheckPayData> requestListener = new IRequestListener<OutCheckPayData>() {
            @Override
            public void onSuccess(Call<RequestResult<OutCheckPayData>> call, OutCheckPayData data, Status status) {
                hideLoading();
                // 0 marks the WeChat channel in the result passed to the result page.
                processCheckPayResult(data, 0, status);
            }

            @Override
            public void onFailed(Call<RequestResult<OutCheckPayData>> call, Status status, Throwable appException) {
                hideLoading();
                processCheckPayResult(null, 0, status);
            }
        };
        showLoading();
        enqueue(SRequestFactory.createPay().checkWXPay(payOrder.orderId), requestListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventWxPayFailed(WxPayFailedEvent wxPayFailedEvent) {
        // Records a WeChat failure twice: as an analytics event with the error code, and as a log
        // record with the time since the pay click.
        int errorCode = wxPayFailedEvent.code;
        printLog(" paytag eventWxPayFailed... ");
        trackPayEvent("PayFail", "PayFail",
                "ErrorCode", String.valueOf(errorCode));

        long payTime  = System.currentTimeMillis() - payStartTime;
        LogRecord payrecord = LogManager.getInstance().createRecord("调用微信支付返回失败", "code=" + wxPayFailedEvent.code, payTime);

        LogManager.getInstance().writeRecord(payrecord);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventAlipaySucc(AlipaySuccEvent alipaySuccEvent) {
        // hasSucc chooses between verifying the payment with the server and recording the failure.
        if (alipaySuccEvent.hasSucc) {
            showLoading();
            // The SDK's payResult is sent to the server to verify the payment.
            InCheckAlipayData alipayData = new InCheckAlipayData(alipaySuccEvent.payResult);
            
            IRequestListener<OutCheckPayData> requestListener = new IRequestListener<OutCheckPayData>() {
                @Override
                public void onSuccess(Call<RequestResult<OutCheckPayData>> call, OutCheckPayData data, Status status) {
                    printLog(" paytag succ data=" + data + ", status=" + status);
                    hideLoading();
                    processCheckPayResult(data, 1, status);
                }

                @Override
                public void onFailed(Call<RequestResult<OutCheckPayData>> call, Status status, Throwable appException) {
                    printLog(" paytag failed status=" + status + ",e=" + appException);
                    hideLoading();
                    processCheckPayResult(null, 1, status);
                }
            };
            enqueue(SRequestFactory.createPay().checkAlipay(alipayData), requestListener);
        } else {
            // The result memo is the error code, or an empty string when payResult is null.
            trackPayEvent("PayFail", "PayFail",
                    "ErrorCode", alipaySuccEvent.payResult == null ? ""
                    : alipaySuccEvent.payResult.getMemo());

            long payTime  = System.currentTimeMillis() - payStartTime;

            String alipayResult = alipaySuccEvent.payResult == null ? "" : alipaySuccEvent.payResult.toString();
            LogRecord payrecord = LogManager.getInstance().createRecord("调用支付宝返回失败",
                    alipayResult, payTime);
            LogManager.getInstance().writeRecord(payrecord);
        }
    }

    /**
     * Builds the data the result page shows. Server data takes hasSucc from the request status. A
     * null result becomes a fresh object with only orderId set. payChannel is 0 for WeChat and 1
     * for Alipay. The result page opens and this view returns in both cases. Only a successful
     * status also logs PaySuccess with launch and session seconds.
     */
    private void processCheckPayResult(OutCheckPayData data, int payChannel, Status status) {
        printLog(" processCheckPayResult data = " + data + ", in orderId =" + payOrder.orderId + ", status = " + status);
        if (data != null) {
            data.hasSucc = status.isSuccess();
        } else {
            data = new OutCheckPayData();
            data.orderId = payOrder.orderId;
        }
        data.payChannel = payChannel;
        StoreNavigator.openPayResult(activity, data);
        if (status.isSuccess()) {
            view.returnToPrevious();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("LaunchTime",String.valueOf(LaunchStats.getLaunchSeconds()));
            map.put("CartTime",String.valueOf(LaunchStats.getSessionSeconds()));
            String storeId = "" + HostConfig.getCurrentStoreId();
            Analytics.onEvent(activity,"PaySuccess",storeId,map);
        } else {

            view.returnToPrevious();
        }
    }

    /**
     * Sends every request under mTag so destroy can cancel it.
     */
    private <T> void enqueue(Call<RequestResult<T>> request, IRequestListener<T> listener) {
        SRetrofit.get().enqueue(mTag, request, listener);
    }

    /**
     * Sends an analytics event with one key/value pair, here the payment error code.
     */
    private void trackPayEvent(String pageFlag, String eventId, String key, String errorCode) {
        Analytics.onEventWithKeyValue(activity, pageFlag, eventId, key, errorCode);
    }

}
