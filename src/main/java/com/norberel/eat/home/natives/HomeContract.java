package com.norberel.eat.home.natives;

import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.home.domain.OutHomeInfo;
import com.norberel.eat.store.domain.InAddCart;

/**
 * MVP contract for the home page: what the view can show and what the presenter can be asked to
 * do.
 */
public interface HomeContract {
	interface HomeView extends ResultCallback<HomePresenter> {
		void showStatus(Status status);

		void showHomeInfo(OutHomeInfo info);

		void showLoading();

		void hideLoading();

		void finishRefresh();

		void hideStatus();
	}

	interface HomePresenter extends Presenter<HomeView> {
		/**
		 * add product to cart.
		 *
		 * @param addCartItem @see {@link InAddCart.AddCartItem}
		 * @param callback    @see {@link AddCartCallback}
		 */
		void addToCart(InAddCart.AddCartItem addCartItem, AddCartCallback callback);

		/**
		 * load home page info.
		 */
		void loadHome();

		/**
		 * refresh home page info.
		 */
		void refreshHome();
	}

	/**
	 * Passed to addToCart; it signals completion only and carries no result.
	 */
	interface AddCartCallback {
		/**
		 * if add product to cart complete, the callback will invoked.
		 */
		void onAddCartComplete();
	}
}
