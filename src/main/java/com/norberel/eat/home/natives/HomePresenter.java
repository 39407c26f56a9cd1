/*
 * Loads the home page and adds items to the cart for an attached HomeContract.HomeView, and
 * reports loading, refresh and result states back through it. attachView has to be called before
 * create, loadHome, refreshHome or addToCart, since each of them calls the view. Page requests are
 * queued on SRetrofit under this instance's tag, and destroy uses that tag to cancel calls.
 */
package com.norberel.eat.home.natives;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.Message;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.request.CartProcessor;
import com.norberel.eat.global.net.MessageHelper;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.home.domain.OutHomeInfo;
import com.norberel.eat.store.domain.InAddCart;
import com.norberel.eat.store.domain.OutAddCartData;

import retrofit2.Call;

public final class HomePresenter implements HomeContract.HomePresenter {

  /**
   * A per-instance tag built from toString that groups this presenter's page requests for
   * cancellation in destroy.
   */
  private final String TAG = toString();
  HomeContract.HomeView view;
  Context mContext;
  /**
   * Read when a response arrives, not when the request starts. A loadHome issued during a refresh
   * clears it, so the refresh's reply then skips finishRefresh.
   */
  boolean refreshing = false;

  public HomePresenter(Context context) {
    mContext = context;
  }

  @Override public void create() {
    loadHome();
  }

  @Override public void attachView(HomeContract.HomeView view) {
    this.view = view;
  }

  @Override public void loadHome() {
    refreshing = false;
    requestPageInfo(true);
  }

  @Override public void refreshHome() {
    refreshing = true;
    requestPageInfo(false);
  }

  /**
   * withLoading is captured per request and decides whether the loading view is hidden on reply.
   * The page is requested as index with argument 0 in both load and refresh.
   */
  private void requestPageInfo(final boolean withLoading) {
    if (withLoading) {
      view.showLoading();
    }
    Call<RequestResult<OutHomeInfo>> call = SRequestFactory.createStore().getPageInfo("index", 0);
    IRequestListener listener = new IRequestListener() {
      @Override public void onSuccess(Call call, Object result, Status status) {
        OutHomeInfo outHomeInfo = (OutHomeInfo) result;
        if (withLoading) {
          view.hideLoading();
        }
        if (refreshing) {
          view.finishRefresh();
        }
        // Home info is shown only when the status succeeds and the body carries a module list. Any
        // other reply, including a successful one without modules, shows the status instead.
        if (status.isSuccess() && outHomeInfo != null && outHomeInfo.getModuleList() != null) {
          view.hideStatus();
          view.showHomeInfo(outHomeInfo);
        } else {
          view.showStatus(status);
        }
      }

      @Override public void onFailed(Call call, Status status, Throwable throwable) {
        if (withLoading) {
          view.hideLoading();
        }
        if (refreshing) {
          view.finishRefresh();
        }
        view.showStatus(status);
      }
    };
    SRetrofit.get().enqueue(TAG, call, listener);
  }

  /**
   * Shows loading, sends the item through a new CartProcessor, and hides loading on reply. Success
   * needs a success status, a body and an empty status message; then the global cart count is
   * updated and callback is notified. Otherwise a short centered toast shows the product-specific
   * message derived from the status, or the generic add-to-cart failure text.
   */
  @Override public void addToCart(final InAddCart.AddCartItem item, final HomeContract.AddCartCallback callback) {
    view.showLoading();
    CartProcessor processor = new CartProcessor();
    CartProcessor.CartAddCallback cartAddCallback = new CartProcessor.CartAddCallback() {
      @Override public void onResult(OutAddCartData outAddCartData, Status status) {
        view.hideLoading();
        if (status.isSuccess() && outAddCartData != null && status.isMessageEmpty()) {
          EatApplication.getInstance().appGlobal.cartCount = outAddCartData.cartItemCount;
          if (callback != null) {
            callback.onAddCartComplete();
          }
        } else {
          Message message = OutAddCartData.getExpMessage(status.message, String.valueOf(item.productId));
          String msg = mContext.getString(R.string.addscart_failed);
          if (message != null) {
            msg = MessageHelper.convertMessage(message);
          }
          if (mContext != null) {
            Toast toast = Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
          }
        }
      }
    };
    processor.addCartItems(cartAddCallback, item);
    // The path is cleared as soon as the request is sent, not after its result, so it is gone even
    // when adding fails.
    PathTracker.getInstance().clear();
  }

  @Override public void destroy() {
    SRetrofit.get().cancelCalls(TAG);
  }
}
