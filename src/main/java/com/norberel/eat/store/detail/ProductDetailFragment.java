/*
 * Shows one store product on a detail screen and drives the actions it offers: add to cart, share,
 * seckill reminders and store switching. onViewCreated builds the views, links a
 * ProductDetailPresenter and ProductDetailModelImpl to each other and to this fragment, then calls
 * create(). The presenter reports back through the ProductDetailView callbacks (showHolder,
 * showDetail, showError, showTimer, showShareCheckResult and the rest), and clicks are forwarded
 * to it. productParams and productHolder are the shared state: productParams comes from the
 * arguments, and productHolder is set only once showHolder receives a valid product.
 */
package com.norberel.eat.store.detail;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.base.BaseFragment;
import com.norberel.common.log.Logger;
import com.norberel.common.network.Message;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.StoragePaths;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.event.Validity;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.image.DebouncedClickListener;
import com.norberel.eat.global.image.ProductImageHelper;
import com.norberel.eat.global.imagemgr.CacheUtils;
import com.norberel.eat.global.net.PubParams;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.location.state.LocationUpdater;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.store.domain.OutShare2CartCheck;
import com.norberel.eat.store.domain.ProductData;
import com.norberel.eat.store.domain.ProductDetail;
import com.norberel.eat.store.domain.ProductHolder;
import com.norberel.eat.store.domain.SaleAttribute;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.eat.store.seckill.util.SeckillStatusUtil;
import com.norberel.eat.store.shopcart.ShareDialog;
import com.norberel.eat.widget.dialog.TwoButtonDialog;
import com.norberel.eat.widget.draglayout.DragScrollView;
import com.norberel.eat.widget.web.webui.CommonWebView;
import com.norberel.imgcofig.ImageConfigProcessor;
import com.norberel.imgcofig.PageResource;
import com.norberel.share.ShareContent;
import com.norberel.share.SharePanel;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProductDetailFragment extends BaseFragment implements View.OnClickListener, EmptyView.ActionListener, ProductDetailContract.ProductDetailView {

    /**
     * Read from the arguments in onViewCreated. It supplies the product id, name, image and store
     * id for sharing, dialogs and location updates. syncStoreIdFromLocation overwrites its storeId
     * in place.
     */
    private ProductDetailParams productParams;
    private EmptyView errorHelper;
    private TwoButtonDialog soldDialog;
    /**
     * Holds the shortState passed to the latest showShareCheckResult call. The reused sold
     * dialog's confirm listener reads it at click time rather than capturing it.
     */
    private int productState = 0;
    /**
     * Loaded lazily from a string resource on the first share check, then reused for every later
     * sold dialog.
     */
    private String soldHint;
    private SharePanel shareDialog;
    /**
     * Assigned only by showHolder, after its null checks pass. Until then, the share button,
     * showTimer and showRetry all return without doing anything.
     */
    private ProductHolder productHolder;
    private View rootView;
    ProductDetailContract.ProductDetailPresenter presenter;
    private DragScrollView scrollView;
    View headerLayout, errorLayout;
    TextView headerTitle;
    private ImageView headerRightBtn;
    /**
     * Created in onViewCreated. onResume, onPause and releaseViews dereference it without a null
     * check, so they depend on onViewCreated having run first.
     */
    private ProductDetailViews detailViews;

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so all
     * input arrives through the arguments Bundle instead.
     */
    public ProductDetailFragment() {
    }

    @Override
    public final void onResult(ProductDetailContract.ProductDetailPresenter presenter) {
        // Invoked from onViewCreated with the newly built presenter. Every click, retry and
        // release in this class reaches the presenter through this field.
        this.presenter = presenter;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflating with a null parent means the layout's root is not given layout params from the
        // container.
        return inflater.inflate(R.layout.fragment_product_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //初始化本地变量
        this.rootView = view;
        Bundle arguments = getArguments();
        // The fragment must be started with arguments holding a ProductDetailParams under this
        // key; otherwise getArguments() or the cast fails here.
        this.productParams = (ProductDetailParams) arguments.getSerializable("k_product_detail_params");

        View rootLayout = findViewById(R.id.detail_rootlayout);
        headerLayout = findViewById(R.id.detail_headerlayout);
        headerTitle = (TextView) findViewById(R.id.detail_header_title);
        headerRightBtn = (ImageView) findViewById(R.id.header_right_btn);
        // The share button is always visible, but its click handler does nothing until showHolder
        // has stored a product.
        headerRightBtn.setVisibility(View.VISIBLE);
        scrollView = rootLayout.findViewById(R.id.detail_scrollview);

        errorLayout = findViewById(R.id.detail_error_layout);
        View headerBackBtn = findViewById(R.id.header_back);
        View cartBtn = findViewById(R.id.detail_cart_btn);
        View cartAddBtn = findViewById(R.id.detail_cart_addbtn);
        View errorSubLayout = errorLayout.findViewById(R.id.detail_error_sublayout);
        TextView errorHeaderTitle = errorLayout.findViewById(R.id.detail_error_header_title);
        View errorHeaderBack = errorLayout.findViewById(R.id.detail_error_header_back);

        headerRightBtn.setOnClickListener(this);
        headerBackBtn.setOnClickListener(this);
        cartBtn.setOnClickListener(this);
        errorHeaderBack.setOnClickListener(this);
        // The debounce collapses rapid repeated taps into a single store check and add-to-cart
        // request.
        cartAddBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick() {
                presenter.checkStoreAndAddToCart();
            }
        });
        scrollView.setOnScrollListener(new DragScrollView.ScrollListener() {
            @Override
            public void onScroll(int t) {
                // getDimension returns the toolbar height already converted for the screen, and
                // the cast truncates it to an int.
                int headerHeightDp = (int) getResources().getDimension(R.dimen.pdetail_toolbar_height);
                logInfo(" onScroll top = " +t +", headerHeightDp = " + headerHeightDp);
                // The header becomes opaque and shows its title once the scroll passes 1.5 toolbar
                // heights. For example, a 96 height gives a threshold of 144: t = 150 turns it
                // opaque, and t = 100 keeps it transparent.
                if (t >= headerHeightDp * 1.5){
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    headerTitle.setVisibility(View.VISIBLE);
                    headerTitle.setText(R.string.detail_title);
                } else {
                    // Fully transparent, so the banner shows through the header while the page is
                    // near the top.
                    headerLayout.setBackgroundColor(0x00000000);
                    headerTitle.setVisibility(View.GONE);
                }
            }
        });
        errorHeaderTitle.setText(R.string.product_detail);

        detailViews = new ProductDetailViews(rootLayout);
        // Promo item and remind button clicks are sent back to this fragment's onClick, which
        // tells them apart by view id.
        detailViews.promoClickListener = this;
        errorHelper = new EmptyView(getActivity(), errorSubLayout);
        errorHelper.setActionListener(this);

        // Wiring order matters: the view, model and back-reference are assigned before create(),
        // so the presenter has everything it needs when it starts loading.
        ProductDetailPresenter detailPresenter = new ProductDetailPresenter(getActivity());
        ProductDetailModelImpl detailModel = new ProductDetailModelImpl();
        onResult(detailPresenter);

        detailPresenter.view = this;
        detailPresenter.model = detailModel;

        detailModel.presenter = detailPresenter;

        //开始工作
        detailPresenter.detailParams = productParams;
        // Starts the presenter's work. Its results arrive later through the show* callbacks below.
        detailPresenter.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
            case R.id.detail_error_header_back: {
                // Both the normal header and the error header use the same back behaviour.
                popBackStackOrFinish();
            }
            break;

            case R.id.detail_cart_btn: {
                //跳转到购物车列表页
                StoreNavigator.openShoppingCart(getActivity());
                // The current store id is passed as a string, made by concatenating it with an
                // empty string.
                trackEventWithAttrs("GoToCart", HostConfig.getCurrentStoreId() + "", "Source", "FromGoodDetail");
            }
            break;

            case R.id.header_right_btn:{
                // Sharing needs both a loaded product, for the title and subtitle, and the params,
                // for the id and URL.
                if(productHolder == null || productHolder.currProduct==null){
                    return;
                }
                if(productParams == null){
                    return;
                }

                // The share image defaults to the local share logo. If the product icon is already
                // cached, its cached file path is used instead.
                String imgUrl = ProductImageHelper.getProductIconUrl(productParams.productId);
                String imgPath = StoragePaths.getShareLogoPath();
                if (CacheUtils.isCached(imgUrl)) {
                    File file = CacheUtils.getCachedFile(imgUrl);
                    if (file != null) {
                        imgPath = file.getAbsolutePath();
                    }
                }

                //分享信息
                String actionUrl = buildShareUrl();
                ProductData product = productHolder.currProduct;
                // A new SharePanel is created on every tap; the previous one in the field is
                // replaced.
                shareDialog = new SharePanel(getActivity());
                ShareContent content = new ShareContent();
                content.iconRes = R.drawable.eat_no_pic_120_120;
                content.title = product.title ;
                content.desc = product.subTitle;
                content.actionUrl = actionUrl;
                // imgUrl receives the local file path chosen above, not the remote icon URL.
                content.imgUrl = imgPath;
                shareDialog.content = content;
                shareDialog.show();
                trackEventWithAttrs("GoodDetailShare", "ClickShare", "Good", product.title);
            }break;

            case R.id.detail_pdetail_retry: {
                //断网，点击重试时，loadding
                findViewById(R.id.detail_pdetail_retry).setVisibility(View.GONE);
                findViewById(R.id.detail_pdetail_progressbar).setVisibility(View.VISIBLE);
                presenter.loadProductDetailData();
            }
            break;
            case R.id.detail_remind_btn:
            {
                presenter.onRemindClick();
            }
            break;
            case R.id.detail_promo_item_text:
            {
                // Promo item views keep their adapter position as an Integer tag stored under
                // their own id. A missing tag would fail on unboxing.
                int adapterPosition = (Integer) v.getTag(v.getId());
                presenter.showStock(adapterPosition);
                if(v instanceof TextView){
                    String content = ((TextView) v).getText().toString();
                    trackEventWithAttrs("GoodDetailPromo", null, "Promo", content);
                }
            }
            break;

            default:{}break;
        }
    }

    /**
     * Builds the share link by filling the product id into the product-detail URL template, then
     * adding each public parameter as &key=value and a fixed sourceType=0. Every pair starts with
     * &, so the template must already contain a query part.
     */
    private String buildShareUrl() {
        StringBuilder sb = new StringBuilder();
        // The public parameters are built for the store that is selected now, which can differ
        // from productParams.storeId.
        Map<String, String> publicHeaderParam = new PubParams().build(getContext(), StoreSelection.getInstance().storeId);
        sb.append(String.format(HostConfig.getProductDetailUrl(), productParams.productId));
        if (publicHeaderParam != null && !publicHeaderParam.isEmpty()) {
            for (Map.Entry<String, String> entry :
                    publicHeaderParam.entrySet()) {
                if (entry != null) {
                    sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
        }
        // Added after the public parameters, so the link always ends with sourceType=0.
        sb.append("&sourceType=0");
        return sb.toString();
    }

    @Override
    public final void onAction() {
        // Retry from the error view: the error status is hidden first, then the whole product is
        // reloaded.
        errorHelper.hide();
        presenter.loadProductDetail();
    }

    @Override
    public final void showBanner() {
        // Opens the store selection screen with request code 1; onActivityResult answers that code
        // by re-running the store check and add-to-cart.
        StartModules.startSelectNoIdNolatlng(getActivity(), 1);
    }

    @Override
    public final void showContent() {
        // Opens the same selection screen with request code 2; onActivityResult answers that code
        // by syncing the store id and reloading the detail.
        StartModules.startSelectNoIdNolatlng(getActivity(), 2);
    }

    /*
     *弹出dialog弹窗
     */
    @Override
    public final void showShareCheckResult(int shortState, final OutShare2CartCheck check) {
        // Saved before branching, so the reused sold dialog's listener sees the newest state.
        productState = shortState;
        if (TextUtils.isEmpty(soldHint)) {
            soldHint = getString(R.string.share_product_sold);
        }
        String outTipMsg = soldHint ;

        // States 1 and 2 show the price-choice ShareDialog, states 3 and 4 add to cart right away,
        // and any other state shows the two-button sold dialog.
        if (shortState != 2 && shortState != 1) {
            if ( shortState == 3 || shortState == 4 ) {
                presenter.addToCart();
            } else {
                // The sold dialog and its listeners are built once and reused on later calls; only
                // its content is reset before each show.
                if (soldDialog == null) {
                    soldDialog = new TwoButtonDialog(getActivity());
                    soldDialog.setLeftText(R.string.cancel);
                    soldDialog.setRightText(R.string.ok);
                    soldDialog.setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            soldDialog.dismiss();
                            // The dialog is only shown for states other than 1 and 2, so with the
                            // saved state unchanged this leads to applyLocationAndNotify.
                            if (productState == 2 || productState == 1) {
                                refreshAfterStoreSync();
                            } else {
                                applyLocationAndNotify();
                            }
                        }
                    });
                    soldDialog.leftClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            soldDialog.dismiss();
                        }
                    };
                }
                soldDialog.setContent(outTipMsg);
                soldDialog.show();
            }
        } else {
            // State 2 takes the "lt" prefix and state 1 the "gt" prefix. The prefix is followed by
            // the current price formatted with the price template.
            String prefix = shortState == 2 ? getString(R.string.share_pdct_price_lt) : getString(R.string.share_pdct_price_gt);
            String priceFormat = getString(R.string.share_price_ft);// 价格格式
            String tipsFormat = getString(R.string.share_select_ft);// 文案模版
            String priceStr = prefix + String.format(priceFormat, check.getCurrentPrice());
            ShareDialog dialog = new ShareDialog(getActivity());
            dialog.option0Text.setText(priceStr);
            // The second option's text is built from the tips template with the product name from
            // the params.
            String tips = String.format(tipsFormat, productParams.productName);
            dialog.option1Text.setText(tips);
            dialog.selectListener = new ShareDialog.OnShareSelectListener() {
                @Override
                public void onSelect(int index) {
                    // Option 0 keeps the current store and retries; any other option moves to the
                    // product's own store via applyLocationAndNotify.
                    if (index == 0) {
                        refreshAfterStoreSync();
                    } else {
                        applyLocationAndNotify();
                    }
                }
            };
            dialog.show();
        }
    }

    // 同步店铺后重新加载详情并加入购物车
    private void refreshAfterStoreSync() {
        // The store id is copied before reloading, so both the reload and the add-to-cart use the
        // currently selected store.
        syncStoreIdFromLocation();
        presenter.loadProductDetail();
        presenter.addToCart();
    }

    private void applyLocationAndNotify() {
        // Writes the product name as the location block, an empty address, zero coordinates and -1
        // into LocationUpdater for the product's store. A Validity event is then posted on the
        // default EventBus.
        LocationUpdater.setBlock(productParams.productName);
        LocationUpdater.setAddress("");
        String productImage = productParams.productImage;
        LocationUpdater.updateStore(productParams.storeId, productParams.productName, 0.0, 0.0, productImage, -1L);
        //发一个消息
        EventBus.getDefault().post(new Validity());
    }

    private void syncStoreIdFromLocation() {
        // Overwrites the store id in place; every later reader of productParams sees the selected
        // store.
        productParams.storeId = StoreSelection.getInstance().storeId;
    }

    @Override
    public final void showHolder(ProductHolder productHolder) {
        // An empty holder is only logged. The previous holder and screen stay as they were.
        if (productHolder == null || productHolder.currProduct == null) {
            logInfo(" refreshData product == null ");
            return;
        }

        // The result can arrive after the fragment is detached; without an activity the views and
        // resources below cannot be used.
        if (getActivity() == null) {
            return;
        }

        this.productHolder = productHolder;


        //加载数据之前重置状态
        headerLayout.setVisibility(View.VISIBLE);
        // Resets the screen to the content state, because a previous showError may have hidden the
        // header and scroll view.
        scrollView.setVisibility(View.VISIBLE);

        errorLayout.setVisibility(View.GONE);
        errorHelper.hide();

        detailViews.rootView.findViewById(R.id.detail_pdetail_progressbar).setVisibility(View.VISIBLE);
        //加载完了再展示ScrollView
        detailViews.rootView.findViewById(R.id.detail_scrollview).setVisibility(View.VISIBLE);
        //在某些情况下,底部的View要隐藏起来,如售罄、分享商品的售罄
        detailViews.rootView.findViewById(R.id.detail_bottom_layout).setVisibility(View.VISIBLE);

        TextView titleName = (TextView) detailViews.findViewById(R.id.detail_titlename);
        TextView secondTitle = (TextView) detailViews.findViewById(R.id.detail_secondtitle);
        View promoPriceTips = detailViews.findViewById(R.id.detail_promoprice_tips);
        TextView priceText = (TextView) detailViews.findViewById(R.id.detail_price);
        TextView deliveryServiceText = (TextView) detailViews.findViewById(R.id.detail_deliveryservice);
        TextView promoLimitTips = (TextView) detailViews.findViewById(R.id.detail_promo_limittips);
        ProductData product = productHolder.currProduct;
        // The holder's first message, when present, decides both the price text and the state of
        // the add-to-cart button below.
        Message firstMessage = productHolder.getFirstMessage();

        titleName.setText(product.title);
        if (TextUtils.isEmpty(product.subTitle)) {
            secondTitle.setVisibility(View.GONE);
        } else {
            secondTitle.setVisibility(View.VISIBLE);
            secondTitle.setText(product.subTitle);
        }
        if (product.isSinglePromo()) {
            promoPriceTips.setVisibility(View.VISIBLE);
        } else {
            promoPriceTips.setVisibility(View.GONE);
        }
        // A not-exist code replaces the price with a placeholder string.
        if (firstMessage != null && ProductData.isNotExist(firstMessage.code)) {
            priceText.setText(R.string.tmp_no_price);
        } else {
            String price = detailViews.rootView.getContext().getString(R.string.yuan_symbol, product.getSalePrice());
            SpannableString priceSpan = new SpannableString(price);
            // The first character is drawn at 14dp and the rest at 23dp, for example a 14dp symbol
            // followed by a 23dp "12.80".
            priceSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            priceSpan.setSpan(new AbsoluteSizeSpan(23, true), 1, priceSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            priceText.setText(priceSpan);
        }
        // By Java precedence this reads as (seckill and ongoing) or no simple promo or empty limit
        // text; any one of these hides the limit tips.
        if (product.hasSeckill()
                && SeckillStatusUtil.isOngoing(product.futurePromoInfo.activityState)
                || product.simplePromoInfo == null || TextUtils.isEmpty(product.limitBuyContent)) {
            promoLimitTips.setVisibility(View.GONE);
        } else {
            promoLimitTips.setVisibility(View.VISIBLE);
            promoLimitTips.setText(product.limitBuyContent);
        }
        if (TextUtils.isEmpty(product.deliveryService)) {
            // An empty delivery service falls back to a fixed two-hour delivery string.
            deliveryServiceText.setText(R.string.delivery_2hour);
        } else {
            deliveryServiceText.setText(product.deliveryService);
        }
        detailViews.bindPromoList(product);

        //加入购物车按钮状态
        View cartAddBtn = detailViews.findViewById(R.id.detail_cart_addbtn);
        TextView cartAddText = (TextView) detailViews.findViewById(R.id.detail_cart_addtext);
        // With no message, the button is enabled with the add-to-cart label. With a message, it is
        // disabled; the label changes only for sell-out or offline-only codes and otherwise keeps
        // its previous text.
        if (firstMessage == null) {
            cartAddBtn.setEnabled(true);
            cartAddText.setEnabled(true);
            cartAddText.setText(R.string.add_shopcart);
        } else {
            cartAddBtn.setEnabled(false);
            cartAddText.setEnabled(false);
            String sellOutText = detailViews.rootView.getContext().getString(R.string.product_sellout);
            // The server message takes priority over the default sell-out string whenever it is
            // non-empty.
            if (!TextUtils.isEmpty(firstMessage.message)) {
                sellOutText = firstMessage.message;
            }
            if (ProductData.isSellout(firstMessage.code)) {
                cartAddText.setText(sellOutText);
            } else if (ProductData.isOnlyOffLine(firstMessage.code)) {
                cartAddText.setText(sellOutText);
            }
        }

        //销售属性
        ViewGroup attrLayout = (ViewGroup) detailViews.findViewById(R.id.detail_attrlayout);
        View attrLine = detailViews.findViewById(R.id.detail_line_2);
        List<SaleAttribute> saleAttributes = productHolder.saleAttributes;
        if (saleAttributes != null && saleAttributes.size() > 0) {
            attrLine.setVisibility(View.VISIBLE);
            attrLayout.setVisibility(View.VISIBLE);
            // Old attribute views are cleared first, so repeated showHolder calls do not stack
            // duplicate rows.
            attrLayout.removeAllViewsInLayout();
            detailViews.bindSaleAttributes(attrLayout, saleAttributes);
        } else {
            attrLine.setVisibility(View.GONE);
            attrLayout.setVisibility(View.GONE);
        }
        detailViews.bindSpecifications(product.specifications);

        //轮播图数量受图片配置限制
        int imgNum = product.getImgNum();
        // Banner count is capped by the image configuration for page 3 when it defines a positive
        // "productdetail_banner" count. For example, 8 images with a count of 5 shows 5, and a
        // count of 0 leaves all 8.
        PageResource pageResource = ImageConfigProcessor.getInstance().getPageResource(3);
        if (pageResource != null) {
            PageResource.ResourceOne resourceOne = pageResource.getResourceOne("productdetail_banner");
            if (resourceOne != null && resourceOne.count > 0) {
                Logger.i(detailViews.getClass().getSimpleName(),
                        " banner  showBannerNum = " + imgNum + ", resourceOne.count = " + resourceOne.count);
                imgNum = Math.min(imgNum, resourceOne.count);
            }
        }
        product.getBannerArrs();
        detailViews.bindBanner(imgNum, product.productId, product.title);

        //秒杀
        View priceParent = detailViews.findViewById(R.id.detail_price_parent);
        // An ongoing seckill hides the normal price block, because the seckill layout shows its
        // own price instead.
        if (product.hasSeckill()) {
            if (SeckillStatusUtil.isOngoing(product.futurePromoInfo.activityState)) {
                priceParent.setVisibility(View.GONE);
            } else {
                priceParent.setVisibility(View.VISIBLE);
            }
            ProductData.RemindInfo promoInfo = product.futurePromoInfo;
            View seckillLayout = detailViews.findViewById(R.id.detail_seckill_layout);
            View seckillWillLayout = detailViews.findViewById(R.id.detail_seckill_will_layout);
            View seckillBegunLayout = detailViews.findViewById(R.id.detail_seckill_begun_layout);
            TextView remindBtn = (TextView) detailViews.findViewById(R.id.detail_remind_btn);
            // The remind button is shown only for activity state 0.
            if (promoInfo.activityState == 0) {
                remindBtn.setVisibility(View.VISIBLE);
            } else {
                remindBtn.setVisibility(View.GONE);
            }
            // The seckill layout is shown only when the activity is ongoing or in state 0. Ongoing
            // uses the begun layout, and state 0 uses the will layout with only the activity
            // price.
            if (!SeckillStatusUtil.isOngoing(promoInfo.activityState) && promoInfo.activityState != 0) {
                seckillLayout.setVisibility(View.GONE);
            } else {
                seckillLayout.setVisibility(View.VISIBLE);
                if (SeckillStatusUtil.isOngoing(promoInfo.activityState)) {
                    seckillWillLayout.setVisibility(View.GONE);
                    seckillBegunLayout.setVisibility(View.VISIBLE);
                    View layoutLeft = seckillBegunLayout.findViewById(R.id.detail_seckill_layout_left);
                    View layoutRight = seckillBegunLayout.findViewById(R.id.detail_seckill_layout_right);
                    TextView limitTips = seckillBegunLayout.findViewById(R.id.detail_seckill_limittips);
                    TextView seckillPrice = seckillBegunLayout.findViewById(R.id.detail_seckill_seckillprice);
                    TextView originPrice = seckillBegunLayout.findViewById(R.id.detail_seckill_originprice);
                    TextView surplus = seckillBegunLayout.findViewById(R.id.detail_seckill_surplus);
                    int leftColor = detailViews.rootView.getContext().getResources().getColor(R.color.color_ccd42a1d);
                    int rightColor = detailViews.rootView.getContext().getResources().getColor(R.color.color_CC000000);
                    layoutLeft.setBackgroundColor(leftColor);
                    layoutRight.setBackgroundColor(rightColor);
                    limitTips.setText(product.limitBuyContent);
                    seckillPrice.setText(detailViews.rootView.getContext()
                            .getString(R.string.yuan_symbol, promoInfo.getActivityPrice()));
                    originPrice.setText(detailViews.rootView.getContext()
                            .getString(R.string.yuan_symbol, product.getOriginalPrice()));
                    // Setting flags replaces any earlier paint flags with strike-through plus
                    // anti-aliasing, so the original price appears crossed out.
                    originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    surplus.setText(R.string.endtime_surplus);
                } else if (promoInfo.activityState == 0) {
                    seckillWillLayout.setVisibility(View.VISIBLE);
                    seckillBegunLayout.setVisibility(View.GONE);
                    ((TextView) seckillWillLayout.findViewById(R.id.detail_seckill_seckillprice))
                            .setText(detailViews.rootView.getContext()
                            .getString(R.string.yuan_symbol, promoInfo.getActivityPrice()));
                } else {
                    seckillLayout.setVisibility(View.GONE);
                }
                // The remind button is given the same listener as promo items, so its taps reach
                // onClick and then presenter.onRemindClick.
                remindBtn.setOnClickListener(detailViews.promoClickListener);
                ProductDetailViews.updateRemindButton(product, promoInfo, remindBtn);
            }
        } else {
            // Without a seckill, the normal price is shown and both seckill views are hidden,
            // undoing any earlier seckill state.
            priceParent.setVisibility(View.VISIBLE);
            detailViews.findViewById(R.id.detail_seckill_layout).setVisibility(View.GONE);
            detailViews.findViewById(R.id.detail_remind_btn).setVisibility(View.GONE);
        }

        //更新按钮显示?
        updateCartCount(EatApplication.getInstance().appGlobal.cartCount);

        trackEventWithAttrs("GoodDetailPage", HostConfig.getCurrentStoreId() + "", "Good", productHolder.currProduct.title);
    }

    @Override
    public final void showError(Status status) {
        // Skipped when detached. Otherwise the content is swapped for the error layout, and
        // EmptyView reports back through onAction.
        if (getActivity() == null) {
            return;
        }
        headerLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);

        errorLayout.setVisibility(View.VISIBLE);
        errorHelper.showStatus(status, this);
    }

    @Override
    public final void showDetail(ProductDetail productDetail) {
        CommonWebView webView = (CommonWebView) findViewById(R.id.detail_webview);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        // Mixed-content compatibility mode is enabled only on SDK versions above 19.
        if (Build.VERSION.SDK_INT > 19) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setBlockNetworkImage(false);

        View retryBtn = findViewById(R.id.detail_pdetail_retry);
        View progressBar = findViewById(R.id.detail_pdetail_progressbar);
        webView.setShowProgressBar(true);

        // HTML and image types are both loaded as inline text/html, and URL types are loaded by
        // address. Any other type leaves the web view visible but empty.
        if (ProductDetail.isHtmlText(productDetail.type) || ProductDetail.isImg(productDetail.type)) {
            String data = productDetail.content;
            try {
                webView.mWebView.loadData(data, "text/html", "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ProductDetail.isURL(productDetail.type)) {
            webView.loadUrl(productDetail.content);
        }
        // Retry and progress are hidden in every case, including when loadData threw and only the
        // stack trace was printed.
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void showEmpty() {
        // No view means the fragment has no layout to update, so the call is ignored.
        if (getView() == null) {
            return;
        }
        findViewById(R.id.detail_webview).setVisibility(View.GONE);
        findViewById(R.id.detail_pdetail_progressbar).setVisibility(View.GONE);
    }

    private void updateCartCount(int count) {
        String text = String.valueOf(count);
        // Counts above 99 are capped: 150 shows "99+", 7 shows "7", and 0 or less hides the badge.
        if (count > 99) {
            text = "99+";
        }

        TextView cartNum = (TextView) findViewById(R.id.detail_cart_num);
        cartNum.setText(text);
        cartNum.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void showRemind(int cartCount) {
        //加入购物车成功
        ToastUtils.showToast(getContext(), R.string.addscart_succ);

        // The count passed in from the add-to-cart result is what refreshes the badge.
        updateCartCount(cartCount);
    }

    @Override
    public final void showTag(int code, String message) {
        //提示错误信息
        if (TextUtils.isEmpty(message)) {
            // An empty server message falls back to the generic add-to-cart failure text.
            message = getString(R.string.addscart_failed);
        }
        ToastUtils.showToast(getContext(), message);


        //情况处理
        boolean product_sell_out = (code == 16020 || code == 16021
                || code == 16022);
        boolean product_only_off_line = code == 16014;
        boolean added_by_other = 16023 == code;
        // Codes 16020–16022, 16014 and 16023 disable the add button and set the sell-out label.
        // Any other code only shows the toast.
        if (product_sell_out || product_only_off_line || added_by_other) {
            View cartBtn = findViewById(R.id.detail_cart_addbtn);
            TextView cartInfo = (TextView) findViewById(R.id.detail_cart_addtext);
            cartBtn.setEnabled(false);
            cartInfo.setEnabled(false);
            cartInfo.setText(R.string.product_sellout);
        }
    }

    @Override
    public final void showTimer(String hour, String minute, String second) {
        ProductHolder holder = this.productHolder;
        // The timer only updates after a valid holder has been shown.
        if (holder == null || !holder.isValid()) {
            return;
        }
        ProductData.RemindInfo promoInfo = holder.currProduct.futurePromoInfo;
        // Ongoing activities update the begun layout and state 0 updates the will layout; any
        // other state ignores the tick. Both layouts use the same timer view ids.
        if (SeckillStatusUtil.isOngoing(promoInfo.activityState) || promoInfo.activityState == 0) {
            View timerLayout;
            if (SeckillStatusUtil.isOngoing(promoInfo.activityState)) {
                timerLayout = detailViews.findViewById(R.id.detail_seckill_begun_layout);
            } else {
                timerLayout = detailViews.findViewById(R.id.detail_seckill_will_layout);
            }
            TextView hourText = timerLayout.findViewById(R.id.detail_seckill_timer_hh);
            TextView minuteText = timerLayout.findViewById(R.id.detail_seckill_timer_mm);
            TextView secondText = timerLayout.findViewById(R.id.detail_seckill_timer_ss);
            hourText.setText(hour);
            minuteText.setText(minute);
            secondText.setText(second);
        }
    }

    @Override
    public final void showRetry() {
        ProductHolder holder = this.productHolder;
        // Refreshes only the remind button from the stored product and promo info; the rest of the
        // page is left unchanged.
        if (holder == null || !holder.isValid()) {
            return;
        }
        TextView remindBtn = (TextView) detailViews.findViewById(R.id.detail_remind_btn);
        ProductDetailViews.updateRemindButton(holder.currProduct,
                holder.currProduct.futurePromoInfo,remindBtn);
    }

    @Override
    public final void showLoading() {
        showLoadingDialog();
    }

    @Override
    public final void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner pager exists only after binding, so each lifecycle hook checks it for null.
        if (detailViews.bannerPager != null) {
            detailViews.bannerPager.onResume();
        }

        //登录之后的购物车刷新
        int cartCount = EatApplication.getInstance().appGlobal.cartCount;
        logInfo(" onRestart " +cartCount);
        updateCartCount(cartCount);
        if (productParams != null) {
            // Adds a path node tagged "D" with the product id on each resume.
            PathTracker.getInstance().addPath(new PathNode(getClass(), "D", String.valueOf(productParams.productId)));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (detailViews.bannerPager != null) {
            // Stops banner auto-looping while the fragment is paused.
            detailViews.bannerPager.setLoop(false);
        }
    }

    @Override
    protected final void releaseViews() {
        if (detailViews.bannerPager != null) {
            detailViews.bannerPager.onDestroy();
        }
        // The presenter is destroyed here, so any callbacks it still delivers would reach released
        // views.
        presenter.destroy();
        if(errorHelper != null){
            errorHelper.unregisterReceivers();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 2 match the requests started by showBanner and showContent.
        if (requestCode == 1) {
            if (presenter != null)
                presenter.checkStoreAndAddToCart();
        } else if (requestCode == 2) {
            if (presenter != null) {
                syncStoreIdFromLocation();
                presenter.loadProductDetail();
            }
        }
    }

    private View findViewById(int id){
        // Falls back to getView() when onViewCreated has not yet stored the root view; if both are
        // null, this throws.
        if(rootView == null){
            rootView = getView();
        }
        return rootView.findViewById(id);
    }
}
