/*
 * Declares the contract of a model-view-presenter cart screen: a view, a presenter that
 * ModelBinding ties to that view and model, and a model of cart requests. User actions such as
 * deletion, count changes and check toggles go to the presenter. Its on-prefixed callbacks receive
 * cart data together with a Status. The view only renders states: the cart, loading, empty, and
 * specific failures.
 */
package com.norberel.eat.store.shopcart;

import com.norberel.common.mvp.Consumer;
import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.store.domain.InUpdateCartNum;
import com.norberel.eat.store.domain.SCartListData;

/**
 * Ties together the cart screen, its presenter and its request model.
 */
public interface CartContract {
    interface ShoppingCartPresenter extends Presenter.ModelBinding<CartContract.CartView, CartContract.CartModel> {
        void onCartListLoaded(SCartListData data, Status status);
        /**
         * Varargs, so one call can name one item or several, and the signature also allows a call
         * with none.
         */
        void deleteItems(SCartListData.SCartItem... items);
        void updateItemCounts(InUpdateCartNum.UpdateCartNumItem... items);
        void setItemChecked(long itemId, boolean value);
        void setAllItemsChecked(boolean checked);
        void loadCart(boolean isPullRefresh);
        void onCartNumUpdated(SCartListData data, Status status);
        void onCheckedUpdated(SCartListData data, Status status);
        void onItemDeleted(SCartListData data, Status status);
        void resume();
        void startCheckout();
        void autoToPaybill();
        /**
         * Unlike the other presenter callbacks, it carries only a Status and no cart data.
         */
        void onPayCheckResult(Status status);
    }

    /**
     * The presenter is attached through Consumer.accept, and destroy cancels outstanding requests.
     */
    interface CartModel extends Consumer<ShoppingCartPresenter> {
        void loadCartList();
        void updateCartNum(InUpdateCartNum inCartNum);
        /**
         * Checking and unchecking are separate requests keyed by a String item id, while
         * setItemChecked on the presenter takes a long id and a flag.
         */
        void checkCartItem(String itemId);
        void uncheckCartItem(String itemId);
        void checkBeforePay();
        void deleteCartItem(String itemId);
        void destroy();
    }

    interface CartView extends ResultCallback<CartContract.ShoppingCartPresenter> {
        void showCart(SCartListData data);
        void showLoading();
        void hideLoading();
        void showEmptyCart();

        void onCountsUpdated();
        void showCheckUpdateFailed();

        void clearSelection();
        void showDeleteFailed();

        /**
         * Called with the status of a failed cart request.
         */
        void showError(Status status);
        void showCountUpdateFailed(Status status);
    }
}
