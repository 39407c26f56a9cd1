/*
 * Model for the shopping cart. Each operation builds a request with SRequestFactory.createStore(),
 * using default public params, queues it under one tag, and sends the outcome to a matching
 * presenter callback. Loading the list, changing a quantity, checking, unchecking and deleting all
 * return an SCartListData the presenter can redraw from. checkBeforePay reports only a status.
 * accept attaches the presenter that every callback reads, and destroy cancels all queued
 * requests.
 */
package com.norberel.eat.store.shopcart;

import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.store.domain.InCartCheckedData;
import com.norberel.eat.store.domain.InUpdateCartNum;
import com.norberel.eat.store.domain.SCartListData;

import retrofit2.Call;

/**
 * Sends cart requests and passes results to the attached presenter. On failure each callback
 * receives null data along with the status.
 */
public final class CartModelImpl implements CartContract.CartModel {
    /**
     * Read inside each callback at the moment it runs, not when the request was sent, so a
     * presenter swapped in mid-request gets the reply.
     */
    CartContract.ShoppingCartPresenter presenter;
    /**
     * Holds the simple class name, so it is the same for every instance. destroy on one instance
     * also cancels requests queued by any other CartModelImpl.
     */
    private final String mTag = getClass().getSimpleName();

    @Override
    public final void accept(CartContract.ShoppingCartPresenter object) {
        presenter = object;
    }

    @Override
    public final void loadCartList() {
        // The listener is parameterised with SCartListData, so data arrives typed and needs no
        // cast.
        enqueueRequest(SRequestFactory.createStore().getCartList(), new IRequestListener<SCartListData>() {
            @Override
            public final void onSuccess(Call call, SCartListData data, Status status) {
                // Callbacks are skipped while no presenter is attached.
                if (presenter != null) {
                    presenter.onCartListLoaded(data, status);
                }
            }

            @Override
            public final void onFailed(Call call, Status status, Throwable e1) {
                if (presenter != null) {
                    // Null data tells the presenter the list did not load, and status carries the
                    // reason.
                    presenter.onCartListLoaded(null, status);
                }
            }
        });
    }

    @Override
    public final void updateCartNum(InUpdateCartNum inCartNum) {
        enqueueRequest(SRequestFactory.createStore().updateCartNum(inCartNum), new IRequestListener<SCartListData>() {
            @Override
            public final void onSuccess(Call call, SCartListData data, Status status) {
                // The log text says updateCartItemCount, which is the string to search for in logs
                // rather than this method's name.
                printLog(" updateCartItemCount succ " + data + "," + status);
                if (presenter != null) {
                    presenter.onCartNumUpdated(data, status);
                }
            }

            @Override
            public final void onFailed(Call call, Status status, Throwable e1) {
                // Only the status is logged on failure. The Throwable e1 is neither logged nor
                // passed on.
                printLog(" updateCartItemCount onFailed " + status);
                if (presenter != null) {
                    presenter.onCartNumUpdated(null, status);
                }
            }
        });
    }

    @Override
    public final void checkCartItem(String itemId) {
        // Checking and unchecking both report through onCheckedUpdated, so the presenter cannot
        // tell them apart by the callback alone.
        enqueueRequest(SRequestFactory.createStore().cartItemChecked(new InCartCheckedData(itemId)), new IRequestListener<SCartListData>() {
            @Override
            public final void onSuccess(Call call, SCartListData data, Status status) {
                // The check and uncheck log texts differ, and that is the only place the two
                // outcomes can be told apart.
                printLog(" updateCartItemChecked succ " + data + "," + status);
                if (presenter != null) {
                    presenter.onCheckedUpdated(data, status);
                }
            }

            @Override
            public final void onFailed(Call call, Status status, Throwable e1) {
                printLog(" updateCartItemChecked failed " + status);
                if (presenter != null) {
                    presenter.onCheckedUpdated(null, status);
                }
            }
        });
    }

    @Override
    public final void uncheckCartItem(String itemId) {
        // Sends the same InCartCheckedData body as checkCartItem, but to the unchecked endpoint.
        enqueueRequest(SRequestFactory.createStore().cartItemUnChecked(new InCartCheckedData(itemId)), new IRequestListener<SCartListData>() {
            @Override
            public final void onSuccess(Call call, SCartListData data, Status status) {
                printLog(" updateCartItemUnChecked succ " + data + "," + status);
                if (presenter != null) {
                    presenter.onCheckedUpdated(data, status);
                }
            }

            @Override
            public final void onFailed(Call call, Status status, Throwable e1) {
                printLog(" updateCartItemUnChecked failed " + status);
                if (presenter != null) {
                    presenter.onCheckedUpdated(null, status);
                }
            }
        });
    }

    @Override
    public final void deleteCartItem(String itemId) {
        // Only the bare item id string is sent, not an InCartCheckedData wrapper as in the check
        // calls.
        enqueueRequest(SRequestFactory.createStore().deleteCartItem(itemId), new IRequestListener<SCartListData>() {
            @Override
            public final void onSuccess(Call call, SCartListData data, Status status) {
                printLog(" deleteCartItem succ " + data + "," + status);
                if (presenter != null) {
                    presenter.onItemDeleted(data, status);
                }
            }

            @Override
            public final void onFailed(Call call, Status status, Throwable e1) {
                printLog(" deleteCartItem failed " + status);
                if (presenter != null) {
                    presenter.onItemDeleted(null, status);
                }
            }
        });
    }

    @Override
    public final void checkBeforePay() {
        // The response body is ignored. Only the status reaches the presenter, on success and on
        // failure.
        enqueueRequest(SRequestFactory.createStore().paybillBeforeCheck(), new IRequestListener<Object>() {
            @Override
            public final void onSuccess(Call call, Object data, Status status) {
                if (presenter != null) {
                    presenter.onPayCheckResult(status);
                }
            }

            @Override
            public final void onFailed(Call call, Status status, Throwable e1) {
                if (presenter != null) {
                    presenter.onPayCheckResult(status);
                }
            }
        });
    }

    @Override
    public final void destroy() {
        // Cancels every request enqueued under this class's simple-name tag.
        SRetrofit.get().cancelCalls(mTag);
    }

    /**
     * All requests share mTag so that destroy can cancel them together.
     */
    private <T> void enqueueRequest(Call<RequestResult<T>> request, IRequestListener callback) {
        SRetrofit.get().enqueue(mTag, request, callback);
    }

    /**
     * Logs under the simple class name, the same text as mTag, so log lines and cancellation tags
     * match.
     */
    protected final void printLog(String msg){
        Logger.info(getClass().getSimpleName(), msg);
    }
}
