/*
 * Sets the contract for the pay-result screen: the presenter takes an order id and type, then
 * loads the non-cash result; the view shows loading, the result or an error.
 */
package com.norberel.eat.store.pay;

import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.eat.store.domain.OutCheckPayData;

public interface PayResultContract {

    interface PayResultPresenter extends Presenter<PayResultView> {
        void setOrder(long orderId, Integer orderType);

        void loadNoCashResult();

    }

    interface PayResultView extends ResultCallback<PayResultPresenter> {
        void showResult(OutCheckPayData data);

        void showLoading();
        
        void hideLoading();

        void showError();
    }

}
