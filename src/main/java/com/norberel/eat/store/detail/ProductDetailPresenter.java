/*
 * Drives the product detail screen by asking the model for product data, building a holder around
 * the requested product, showing it, and then requesting the long-form detail. It also handles
 * add-to-cart, seckill reminders and a seckill countdown. The model answers through
 * showProductData, showProductDetail, showShareCheck and showRemindStatus. The first three return
 * early when no view is attached. The view, the model and detailParams must all be set before
 * create, because loading dereferences them. The holder built on success is shared state that
 * addToCart, showStock and onRemindClick read later, and the countdown timer is cancelled on each
 * successful reload and on destroy.
 */
package com.norberel.eat.store.detail;

import android.app.Activity;
import android.text.TextUtils;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.log.Logger;
import com.norberel.common.network.Message;
import com.norberel.common.network.Status;
import com.norberel.common.util.NetworkUtils;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.event.Counter;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.net.MessageHelper;
import com.norberel.eat.global.remind.RemindHelper;
import com.norberel.eat.global.remind.RemindParams;
import com.norberel.eat.global.request.CartProcessor;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.store.cart.OrderStatusUtil;
import com.norberel.eat.store.domain.InAddCart;
import com.norberel.eat.store.domain.OutAddCartData;
import com.norberel.eat.store.domain.OutSeckillData;
import com.norberel.eat.store.domain.OutShare2CartCheck;
import com.norberel.eat.store.domain.Product;
import com.norberel.eat.store.domain.ProductData;
import com.norberel.eat.store.domain.ProductDetail;
import com.norberel.eat.store.domain.ProductHolder;
import com.norberel.eat.store.domain.SaleAttribute;
import com.norberel.eat.store.domain.Specification;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.seckill.util.SeckillStatusUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ProductDetailPresenter实现类
 */
public final class ProductDetailPresenter implements ProductDetailContract.ProductDetailPresenter {

    /**
     * Used for string lookup, toasts, analytics, promo navigation and registering reminders, so it
     * must outlive the presenter's callbacks.
     */
    private Activity activity;

    ProductDetailContract.ProductDetailView view;
    /**
     * Assigned from outside; its storeId and productId key every model request and pick the
     * product out of the returned list.
     */
    ProductDetailParams detailParams;
    ProductDetailContract.ProductDetailModel model;

    /**
     * Null until the first successful showProductData and replaced on each reload, so readers must
     * check it first.
     */
    private ProductHolder productHolder;
    /**
     * At most one timer runs, because showProductData cancels the previous one before it may
     * create another.
     */
    private DetailCountDownTimer countDownTimer;

    @Override
    public final void attachView(ProductDetailContract.ProductDetailView view) {
        this.view = view;
    }

    @Override
    public final void setModel(ProductDetailContract.ProductDetailModel model) {
        this.model = model;
    }

    public ProductDetailPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void create() {
        if (NetworkUtils.isNetworkAvailable(EatApplication.getInstance())) {
            loadProductDetail();

        } else {
            view.showError(Status.noNetStatus());
        }
    }

    @Override
    public final void checkStoreAndAddToCart() {
        // status : 1 店铺匹配
        // status : -1 未选中店铺
        // status : 2 店铺不匹配
        int status;
        long storeId1 = detailParams.storeId;
        long storeId2 = StoreSelection.getInstance().storeId;

        if (storeId2 == -1) {
            status = -1;
        } else if (storeId2 != storeId1 && storeId2 != storeId1) {
            status = 2;
        } else {
            status = 1;
        }

        // Only a store mismatch goes through the model; its answer arrives later in
        // showShareCheck, which hides the loading shown here.
        if (status == -1) {
            view.showBanner();

        } else if (status == 2) {
            // 商品与当前店铺不匹配,需要判断是否可以购买
            view.showLoading();
            model.checkShare(detailParams.storeId, detailParams.productId);

        } else {
            // 商品与当前店铺匹配,执行加购物车操作
            addToCart();
        }
    }

    @Override
    public final void showShareCheck(final OutShare2CartCheck check, final Status status) {
        if (view != null) {
            view.hideLoading();

            // Defaults to 0, so a failed request or a null check still reaches the view, with
            // check possibly null.
            int i = 0;
            if (status.isSuccess() && check != null) {
                i = check.getCheckStatus();
            }

            if (view != null) {
                view.showShareCheckResult(i, check);
            }
        }
    }

    @Override
    public final void addToCart() {
        // Loading is hidden in the callback on both the success and failure branches.
        view.showLoading();

        final CartProcessor cartProcessor = new CartProcessor();
        final InAddCart.AddCartItem addCartItem = new InAddCart.AddCartItem();
        addCartItem.productId = detailParams.productId;
        // Each tap adds exactly one unit of the product shown.
        addCartItem.count = 1;

        cartProcessor.addCartItems(new CartProcessor.CartAddCallback() {
            @Override
            public final void onResult(final OutAddCartData data, final Status status) {
                if (view != null) {
                    view.hideLoading();

                    // A success that still carries a message is treated as failure, so that
                    // message can be shown as a tag.
                    if (status.isSuccess() && data != null && status.isMessageEmpty()) {
                        // 加购物车成功, 更新购物车Count
                        EatApplication.getInstance()
                                .appGlobal.cartCount = data.cartItemCount;
                        // The new count is stored in the app-wide state and also posted as an
                        // event, so other listeners can update their badge.
                        EventBus.getDefault().post(
                                new Counter(data.cartItemCount));
                        view.showRemind(data.cartItemCount);

                    } else {
                        // 加购物车失败
                        // 显示标签
                        int StatusCode = status.code;
                        // The raw status code and an empty message are used unless getExpMessage
                        // finds a Message for this product id, which then overrides both.
                        String msg = "";
                        Message b = OutAddCartData.getExpMessage(status.message,
                                String.valueOf(detailParams.productId));
                        if (b != null) {
                            StatusCode = b.code;
                            msg = MessageHelper.convertMessage(b);
                        }
                        view.showTag(StatusCode, msg);
                    }
                }
            }
        }, addCartItem);

        // 数据统计/点击事件上报
        String pagename = activity.getClass().getSimpleName();
        // The analytics label falls back to the activity's class name. A valid holder titled
        // "Milk" gives "Milk,商品详情". These events fire as soon as the request starts, whatever its
        // result.
        if (this.productHolder != null && this.productHolder.isValid()) {
            pagename = this.productHolder.currProduct.title + ",商品详情";
        }
        trackClick("ClickAddToCart", "" + HostConfig.getCurrentStoreId(), "Product", pagename);

        // For seckill products, state 0 (preheat) and every other state are counted under separate
        // event ids.
        if (productHolder != null && productHolder.isValid() && productHolder.currProduct.hasSeckill()) {
            boolean b = productHolder.currProduct.futurePromoInfo.activityState == 0;
            if (b) {
                // MiaoPrePDAddCart (秒杀预热/秒杀商品详情页/加入购物链接点击次数)
                trackClick("MiaoPrePDAddCart", "Product", "Product", pagename);
            } else {
                // MiaoPDAddCart (秒杀营中/秒杀商品详情/加入购物车链接点击次数)
                trackClick("MiaoPDAddCart", "Product", "Product", pagename);
            }
        }
    }

    @Override
    public final void loadProductDetail() {
        // A storeId of -1 or lower requests nothing and just shows content. onCountdownFinish also
        // comes through here to refresh.
        if (detailParams != null && detailParams.storeId > -1) {
            view.showLoading();
            model.loadProductData(detailParams.storeId, detailParams.productId);

        } else {
            view.showContent();
        }
    }

    /**
     * 请求商品详情
     */
    @Override
    public final void loadProductDetailData() {
        // Second stage of loading: it is called only from showProductData once a valid holder is
        // shown, and its result arrives in showProductDetail.
        model.loadProductDetail(detailParams.storeId,
                detailParams.productId);
    }

    /**
     * 显示商品数据
     */
    @Override
    public final void showProductData(final ProductData data,
                                final Status status) {
        logDebug(" setProductData , code = " + status.code + ", message = " + status.message);

        if (view == null) {
            logDebug(" setProductData detailView is null ");
            return;
        }

        view.hideLoading();

        // Stays false when the status fails or the holder is invalid, and either case falls
        // through to showError.
        boolean handle = false;
        if (status.isSuccess()) {
            productHolder = buildProductHolder(data);
            logDebug(" setProductData succ , productHolder = " + productHolder);

            if (productHolder != null && productHolder.isValid()) {
                handle = true;
                // The status message is kept on the holder even when the request succeeds.
                productHolder.expMessage = status.message;
                view.showHolder(productHolder);

                // 产品有秒杀, 处理定时器
                if (countDownTimer != null) {
                    // 取消之前正在运行的定时器
                    countDownTimer.cancel();
                }
                // The old timer has already been cancelled, so a product no longer on seckill is
                // left with no timer.
                if (data.hasSeckill()) {
                    // 根据商品数据data计算CountDown需要的参数
                    ProductData.RemindInfo remindInfo = data.futurePromoInfo;
                    long now = 0;
                    // Server time is preferred so that device clock drift does not skew the
                    // countdown; a zero or negative value falls back to the device clock.
                    if (data.serverCurrentTime <= 0) {
                        now = System.currentTimeMillis();

                    } else {
                        now = data.serverCurrentTime;
                    }
                    long countdownMillis = 0;
                    // Ongoing counts down to the end and preheat (state 0) to the start. Any other
                    // state leaves countdownMillis at 0, so no timer is started.
                    if (SeckillStatusUtil.isOngoing(remindInfo.activityState)) {
                        // 进行中
                        countdownMillis = remindInfo.activityEndDate - now;

                    } else if (remindInfo.activityState == 0) {
                        // 预热
                        countdownMillis = remindInfo.activityStartDate - now;
                    }

                    logDebug(" processCountDownTimerLogic coountDownTime = " + countdownMillis);

                    // 开启定时器
                    if (countdownMillis > 1000) {
                        // Only more than one second of remaining time starts a timer. For example,
                        // an end time of 10,000 with now at 4,000 gives 6,000 ms. The callback is
                        // set before start so this presenter receives the timer's events.
                        countDownTimer = new DetailCountDownTimer(countdownMillis);
                        countDownTimer.callback = this;
                        countDownTimer.start();
                    }
                }

                // 请求详情
                loadProductDetailData();
            }
        }

        // A single error path covers both a failed status and a successful response without a
        // usable holder.
        if (!handle) {
            view.showError(status);
        }
    }

    /**
     * currProduct is always set, but saleAttributes is filled only when a product matching
     * detailParams.productId is found in the list.
     */
    private ProductHolder buildProductHolder(ProductData productData) {
        ProductHolder productHolder = new ProductHolder();
        productHolder.currProduct = productData;

        List<Product> products = productData.products;
        if (products == null || products.size() == 0) {
            return productHolder;
        }

        // Linear search in which the first entry with a matching productId wins.
        Product product = null;
        long productId = detailParams.productId;
        for (int i = 0, size = products.size(); i < size; i++) {
            if (productId == products.get(i).productId) {
                product = products.get(i);
                break;
            }
        }

        if (product == null) {
            return productHolder;
        }

        // Sorts in place, ascending by attributeTypePriority. With priorities 3 and 1, 3 - 1 = 2 >
        // 0, so the priority-1 attribute comes first. Attributes without a priority compare as
        // equal.
        if (!product.isSaleAttrEmpty() && !productData.isSaleAttrTypesEmpty()) {
            Collections.sort(product.saleAttributes,
                    new Comparator() {
                        public final int compare(Object o1, Object o2) {
                            SaleAttribute s = (SaleAttribute) o1;
                            SaleAttribute s2 = (SaleAttribute) o2;

                            ProductData.SaleAttrPriority saleAttrPriority
                                    = productData.getSaleAttrPriority(s.attributeId);
                            ProductData.SaleAttrPriority saleAttrPriority2
                                    = productData.getSaleAttrPriority(s2.attributeId);

                            if (saleAttrPriority != null && saleAttrPriority2 != null) {
                                return saleAttrPriority.attributeTypePriority -
                                        saleAttrPriority2.attributeTypePriority;
                            }
                            return 0;
                        }
                    });
        }

        // 品牌加入规格参数
        List<Specification> speList = productData.specifications;
        // The brand becomes the last specification row under a localized label, and a list is
        // created when none exists.
        if (!TextUtils.isEmpty(productData.brand)) {
            if (speList == null) {
                speList = new ArrayList<>();
            }
            Specification s = new Specification();
            s.speName = activity.getString(R.string.brand);
            s.speValue = productData.brand;
            speList.add(s);
        }
        // Written back so that a newly created list is kept on productData for the view to read.
        productData.specifications = speList;

        productHolder.saleAttributes = product.saleAttributes;
        return productHolder;
    }


    @Override
    public final void showProductDetail(final ProductDetail detail, final Status status) {
        logDebug(" setProductDetailData " + detail + "," + status);
        if (view == null) {
            logDebug(" setProductData detailView is null ");
            return;
        }

        boolean handle = false;
        // For image-type detail, content holds an image count that is turned into HTML. A count of
        // 0 or less clears content, which leads to showEmpty.
        if (status.isSuccess() && detail != null) {
            if (ProductDetail.isImg(detail.type)) {
                logDebug(" setProductData detailView detailImgCount = " + detail.content);
                // When content is not a number, the exception is swallowed and content is left as
                // it is, so it may still be shown.
                try {
                    int c = Integer.valueOf(detail.content);
                    if (c > 0) {
                        detail.content = ProductDetail.buildHtml(detailParams.productId, c);
                    } else {
                        detail.content = "";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(detail.content)) {
                handle = true;
                view.showDetail(detail);
            }
        }

        if (!handle) {
            view.showEmpty();
        }
    }


    @Override
    public final void showStock(int index) {
        // Expects productHolder to be set. index is the position in collectionPromos, which
        // ProductDetailViews.bindPromoList stores as each row's tag.
        ProductData productData = productHolder.currProduct;

        List<ProductData.PromoItem> collectionPromos = productData.collectionPromos;
        if (collectionPromos != null && !collectionPromos.isEmpty()) {
            // 跳转活动界面
            ProductData.PromoItem promoItem = collectionPromos.get(index);
            // Promos for which isStatus7To9 holds do not navigate; ProductDetailViews hides their
            // arrow to match.
            if (!OrderStatusUtil.isStatus7To9(promoItem.activitySubType)) {
                StartModules.startPromoProductList(activity,
                        promoItem.activityId, StartModules.REQUESTCODE_NORESULT);
            }
        }
    }

    /**
     * 秒杀定时器回调
     */
    @Override
    public final void showCountdown(final String hour, final String min, final String sec) {
        if (view != null) {
            view.showTimer(hour, min, sec);
        }
    }

    /**
     * 预热/营中==>时间到 自动刷新数据
     */
    @Override
    public final void onCountdownFinish() {
        logDebug(" countDownFinish ");
        // Cancels first, then reloads; the reload passes through showProductData, which may start
        // a fresh timer for the next phase.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        loadProductDetail();
    }

    @Override
    public final void onRemindClick() {
        if (productHolder == null || !productHolder.isValid()) {
            return;
        }

        ProductData productData = productHolder.currProduct;
        if (productData.hasSeckill()) {
            try {
                ProductData.RemindInfo remindInfo = productData.futurePromoInfo;
                // storeId is parsed from text. A parse failure, like any other exception here, is
                // caught below and skips showRetry.
                long id = Long.valueOf(productData.storeId);
                long pid = productData.productId;
                long aid = remindInfo.activityId;

                // Toggles the reminder. The model is told 1 when a reminder is cancelled and 0
                // when one is set.
                if (RemindHelper.isRemindSet(pid, id, aid)) {
                    // 已经提醒->取消提醒
                    RemindHelper.cancelRemind(activity, pid, id, aid);
                    model.changeRemindStatus(id, aid, 1, pid);

                } else {
                    // 未提醒->立即提醒（开始前5分钟不能预约）
                    long millisUntilStart = remindInfo.activityStartDate - productData.serverCurrentTime;
                    // The gap is measured against server time. When it is at or below
                    // REMIND_5_MINUTES, only a toast is shown, nothing changes and showRetry is
                    // skipped.
                    if (millisUntilStart <= OutSeckillData.REMIND_5_MINUTES) {
                        // 提醒时间小于5分钟 提示不能预约
                        ToastUtils.showToast(activity, R.string.sk_sub_ts_in);
                        return;
                    }

                    // 提醒时间大于5分钟 设置预约
                    RemindParams params = new RemindParams();
                    params.setStoreId(id);
                    params.setProductId(pid);
                    params.setActivityId(aid);
                    params.setProductName(productData.title);
                    params.setStartTime(remindInfo.activityStartDate);
                    params.setEndTime(remindInfo.activityEndDate);
                    long startTime = remindInfo.activityStartDate;
                    long now = System.currentTimeMillis();
                    // Measured against the device clock, the reminder fires 300000 ms before
                    // start, or halfway through the remaining time when less than that is left.
                    // With start at 1,000,000 and now at 900,000, the reminder is set for 950,000;
                    // with now at 500,000, it is set for 700,000.
                    params.setRemindTime(startTime -
                            (startTime - 300000L <= now ?
                                    (startTime - now) /2
                                    : 300000L)); // 开始前5分钟提醒, 不足5分钟取剩余时间的一半

                    if (RemindHelper.addRemind(activity, params)) {
                        ToastUtils.showToast(activity, R.string.remind_toast);

                    } else {
                        logDebug(" addRemind false... ");
                    }
                    // The model is notified even when addRemind returns false.
                    model.changeRemindStatus(id, aid, 0, pid);

                    boolean b = remindInfo.activityState == 0;
                    if (b) {
                        // MiaoPDRemindMe (秒杀预热/秒杀商品详情页/提醒我链接点击次数)
                        trackClick("MiaoPDRemindMe", "Product", "Product", productData.title);
                    }
                }
                // Reached after either a cancel or a successful set, so the view can refresh the
                // remind state.
                view.showRetry();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void showRemindStatus(final Status status) {
        logDebug(" setChangeRemindStatus " + status);
    }

    @Override
    public final void destroy() {
        // Stops the model and any running timer, so no countdown event arrives after teardown.
        model.destroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 点击打点
     */
    private void trackClick(final String eventID, final String key, final String value,
                            final String address) {
        // Every click event goes through this single call, with the activity as context.
        Analytics.onEventWithKeyValue(activity, eventID, key, value, address);
    }

    private void logDebug(String message) {
        Logger.info(getClass().getSimpleName(), message);
    }
}
