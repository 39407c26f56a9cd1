/*
 * Declares the MVP roles for product detail. The model takes store and product ids to load product
 * data and detail, check sharing and change reminders. The view shows the banner, detail, tag,
 * timer and remind state, plus loading, empty, error and retry states. The presenter takes results
 * with a status through its show methods, receives countdown ticks, and handles remind,
 * add-to-cart and store-check actions.
 */
package com.norberel.eat.store.detail;

import com.norberel.common.mvp.Consumer;
import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.store.domain.OutShare2CartCheck;
import com.norberel.eat.store.domain.ProductData;
import com.norberel.eat.store.domain.ProductDetail;
import com.norberel.eat.store.domain.ProductHolder;

/**
 * 商品详情契约(MVP)
 */
public interface ProductDetailContract {

    /**
     * Every request takes the store id along with the product id.
     */
    interface ProductDetailModel extends Consumer<ProductDetailPresenter> {
        //提醒时间修改
        void changeRemindStatus(long storeId, long productId, int remindStatus, long timeInMillis);
        //分享检查
        void checkShare(long storeId, long productId);
        //获取商品信息
        void loadProductData(long storeId, long productId);
        //获取商品详情
        void loadProductDetail(long storeId, long productId);
        //销毁
        void destroy();
    }

    interface ProductDetailView extends ResultCallback<ProductDetailPresenter> {

        void showShareCheckResult(int status, final OutShare2CartCheck shareResult);
        void showDetail(ProductDetail productDetail);
        void showHolder(ProductHolder holder);
        void showTag(int icon, String tag);
        /**
         * Takes hour, minute and second as preformatted strings rather than a millisecond count.
         */
        void showTimer(String hour, String min, String sec);
        void showRemind(int resid);
        void showLoading();
        void hideLoading();
        void showContent();
        void showBanner();
        void showEmpty();
        void showError(Status status);
        void showRetry();

    }

    interface ProductDetailPresenter extends Presenter.ModelBinding<ProductDetailView, ProductDetailModel> {
        void showShareCheck(OutShare2CartCheck result, Status status);
        void loadProductDetailData();
        void showProductData(ProductData productData, Status status);
        void loadProductDetail();
        void showProductDetail(ProductDetail productDetail, Status status);
        /**更新提醒状态*/
        void showRemindStatus(Status status);
        /**更新进度*/
        void showStock(int saleAmount);
        /**
         * DetailCountDownTimer calls this on each tick with two-digit parts and hours capped at
         * 99.
         */
        void showCountdown(String hour, String min, String sec);
        /**
         * DetailCountDownTimer calls this when the countdown ends.
         */
        void onCountdownFinish();
        void onRemindClick();
        void checkStoreAndAddToCart();
        void addToCart();    }
}
