/*
 * Pairs the pay center presenter with its view. The view receives its presenter through
 * ResultCallback. The presenter, a Presenter over this view, takes the order, pay clicks, retries
 * and pay-type choices, and in return drives the view's render, progress, button and error calls.
 */
package com.norberel.eat.store.pay;

import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.store.domain.OutPayCenter;
import com.norberel.eat.store.params.PayCenterParams;

public interface PayContract {

    interface PayCenterPresenter extends Presenter<PayCenterView> {

        // 设置支付订单
        void setPayOrder(PayCenterParams params);

        // 立即支付
        void onPayClick();

        // 重试
        void onRetry();

        // 选择支付方式
        void selectPayType(int payType, boolean isSelect);


    }

    interface PayCenterView extends ResultCallback<PayCenterPresenter> {

        void showPayCenter(OutPayCenter payCenter, int defPayType);

        void showProgress();

        void hideProgress();

        void disablePayButton();

        void returnToPrevious();

        void showCheckError(Status status);
    }


}
