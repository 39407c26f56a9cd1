/*
 * Sends cart and store lookup requests through SRetrofit with listener callbacks. addCartItems
 * stamps each item with the current navigation path before sending, and passes the result or a
 * null to an optional callback. loadCartCount needs a stored session id. It writes the count to
 * the application's appGlobal and posts a Counter event. fetchStoreAddrId writes the found address
 * id into LocationStore before calling back. No state is kept in the class itself.
 */
package com.norberel.eat.global.request;

import android.text.TextUtils;

import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.EatApplication;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.event.Counter;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.location.domain.OutStoreLoc;
import com.norberel.eat.location.state.LocationStore;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.store.domain.InAddCart;
import com.norberel.eat.store.domain.OutAddCartData;
import com.norberel.eat.store.domain.OutCartCountData;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public final class CartProcessor {
    /**
     * Every item is stamped with the current path string before sending. The callback may be null;
     * on failure it gets a null result with the status.
     */
    public final void addCartItems(final CartAddCallback callback, InAddCart.AddCartItem... items) {
        // Arrays.asList wraps the varargs array, so the caller's item objects get their
        // purchaseSourcePath overwritten. Zero items send an empty list.
        List<InAddCart.AddCartItem> addCartItemList = Arrays.asList(items);
        // SPoint
        String convertPath = PathTracker.getInstance().buildPathString();
        printLog("SPoint addcart convertPath = " + convertPath);
        for (int i = 0; i < addCartItemList.size(); i++) {
            addCartItemList.get(i).purchaseSourcePath = convertPath;
        }

        InAddCart inAddCart = new InAddCart();
        inAddCart.cartItemTOList = addCartItemList;
        // The request body holds the same list object, so the stamped paths go out with the items.
        Call<RequestResult<OutAddCartData>> call = SRequestFactory.createStore().addCarts(inAddCart);
        SRetrofit.get().enqueue(call, new IRequestListener<OutAddCartData>() {
            @Override
            public void onSuccess(Call<RequestResult<OutAddCartData>> call, OutAddCartData outAddCartData, Status status) {
                Logger.info("SCartPublicProcesser", " addCarts succ  " + outAddCartData);
                if (callback != null) {
                    // Success is passed through without checking status or data, so the callback
                    // must inspect both.
                    callback.onResult(outAddCartData, status);
                }
            }

            @Override
            public void onFailed(Call<RequestResult<OutAddCartData>> call, Status status, Throwable t) {
                Logger.info("SCartPublicProcesser", " addCarts failed  " + status);
                if (callback != null) {
                    callback.onResult(null, status);
                }

            }

        });
    }

    /**
     * With no session id, no request is made. On success the count is stored on appGlobal and a
     * Counter event is posted. Other outcomes are only logged.
     */
    public final void loadCartCount() {
        // The session id is read from stored preferences, not from the default request params.
        String sessionId = PrefsUtils.getSessionId(EatApplication.getInstance());
        if (TextUtils.isEmpty(sessionId)) {
            printLog(" getCartCount sessionId is empty ");
            return;
        }

        Call<RequestResult<OutCartCountData>> call = SRequestFactory.createStore().getCartCount();
        SRetrofit.get().enqueue(call, new IRequestListener<OutCartCountData>() {
            @Override
            public void onSuccess(Call<RequestResult<OutCartCountData>> call, OutCartCountData outCartCountData, Status status) {
                if (status.isSuccess() && outCartCountData != null) {
                    Logger.info("SCartPublicProcesser", " getCartCount succ  " + outCartCountData.count);
                    // The count is stored before the event is posted, so subscribers reading
                    // appGlobal already see the new value.
                    EatApplication.getInstance().appGlobal.cartCount = outCartCountData.count;
                    EventBus.getDefault().post(new Counter(outCartCountData.count));
                } else {
                    // A non-success status or a null body leaves the stored count unchanged and
                    // posts no event.
                    Logger.info("SCartPublicProcesser", " getCartCount succ ? , data = " + outCartCountData);
                }
            }

            @Override
            public void onFailed(Call<RequestResult<OutCartCountData>> call, Status status, Throwable t) {
                // A failed request only logs. The stored count and any listeners stay untouched.
                Logger.info("SCartPublicProcesser", " getCartCount failed  " + status);

            }
        });

    }


    /**
     * Looks up the store address for a coordinate pair. On success, the address id is written to
     * both LocationStore's addrId field and its addr object, and then passed to the callback.
     * Every other outcome gives the callback null.
     */
    public final void fetchStoreAddrId(double latitude, double longitude, final ResultCallback<Long> callback) {
        Call<RequestResult<OutStoreLoc>> call = SRequestFactory.createLocation().getStore(latitude, longitude);
        SRetrofit.get().enqueue(call, new IRequestListener<OutStoreLoc>() {
            @Override
            public void onSuccess(Call<RequestResult<OutStoreLoc>> call, OutStoreLoc fetchData, Status status) {
                // A missing address counts as no result, so the callback gets null just as on
                // failure.
                if (status.isSuccess() && fetchData != null && fetchData.getAddr() != null) {
                    long addrId = fetchData.getAddr().getAddrId();
                    // The chained assignment gives storedAddrId the same value as addrId, so both
                    // stores end up equal.
                    long storedAddrId = LocationStore.getInstance().addrId = addrId;
                    LocationStore.getInstance().addr.setAddrId(storedAddrId);
                    notifyResult(addrId, status);
                } else {
                    notifyResult(null, status);
                }
            }

            @Override
            public void onFailed(Call<RequestResult<OutStoreLoc>> call, Status status, Throwable t) {
                notifyResult(null, status);
            }

            // A null result means failure or no address. A null callback is tolerated.
            private void notifyResult(Long result, Status status) {
                if (callback != null) {
                    callback.onResult(result, status);
                }
            }
        });
    }


    public final void printLog(String log) {
        // The tag is the class's simple name, unlike the fixed tag used by the request logs above.
        String tag = getClass().getSimpleName();
        Logger.info(tag, log);
    }


    /**
     * On failure, result is null.
     */
    public interface CartAddCallback {
        void onResult(OutAddCartData result, Status status);
    }

    /**
     * Shared result shape for lookups: the status is always passed, and the result is null when
     * there is nothing to return.
     */
    public interface ResultCallback<T> {
        void onResult(T result, Status status);
    }
}
