/*
 * Binds product rows, using grid or line layouts chosen by one shared viewType. Each row shows the
 * product image, tags, prices and sold-out state. Tapping the image or title opens product detail,
 * and the add button asks the presenter to add one unit. Both kinds of tap record a path node
 * whose prefix depends on sourceType, plus an analytics event. When the presenter signals that the
 * cart animation is ready, the row's image is handed to imageLoadListener. That image is the
 * cached picture, or a round placeholder if none is cached.
 */
package com.norberel.eat.store.search.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.analytics.Analytics;
import com.norberel.common.util.BitmapUtils;
import com.norberel.common.util.UiUtils;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.image.ProductImageHelper;
import com.norberel.eat.global.imagemgr.CacheUtils;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.dialog.UserInfoHelper;
import com.norberel.eat.store.domain.InAddCart;
import com.norberel.eat.store.domain.ProductListChildData;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.eat.store.productlist.ProductListFragment;
import com.norberel.eat.store.search.SearchParams;
import com.norberel.eat.store.seckill.util.StrikeTextUtil;

import java.io.File;
import java.util.List;

public final class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast from the constructor's context and used for analytics, resources and navigation.
     */
    BaseActivity activity;

    /**
     * Shared by reference with the fragment, so its edits show after notifyDataSetChanged.
     */
    private List<ProductListChildData> products;

    ProductListContract.ProductListPresenter presenter;

    /**
     * Optional; when null, add-to-cart still runs but no image is handed off.
     */
    ImageLoadListener imageLoadListener;

    /**
     * Returned for every position, so all rows share one layout: 1 for grid, 2 for line.
     */
    int viewType = 1;
    /**
     * Read only for sourceType 1, to put the keyword into search analytics labels.
     */
    SearchParams searchParams;
    String title;
    // 1: search result, 2: category list, 3: promotion list, 4: coupon list
    int sourceType;

    /**
     * Loaded in the constructor and used to format the struck-through original price.
     */
    private String priceFormat;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = null;
        if (i == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_product_list_grid_item, viewGroup, false);
        } else if (i == 2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_product_list_line_item, viewGroup, false);
        }
        return new ProductViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position2) {
        final ProductViewHolder holder = (ProductViewHolder) viewHolder;
        // A null entry leaves the holder as it is.
        final ProductListChildData data = products.get(position2);
        if (data != null) {
            String iconUrl = ProductImageHelper.getProductIconUrl(data.getProductId());
            holder.imageView.displayImageWithPlaceholderAndError(iconUrl, R.drawable.list_no_pic, R.drawable.list_no_pic);
            // Kept for the cache lookup done later by the add-to-cart callback.
            holder.imgUrl = iconUrl;
            holder.imagePending = false;

            String promoDesc = data.getPromoDesc();
            // Hidden first and shown only for a non-empty description, so recycled rows do not
            // keep an old tag.
            holder.tagView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(promoDesc)) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText(promoDesc);
            }

            String limitBuy = data.getLimitBuyContent();
            if (TextUtils.isEmpty(limitBuy)) {
                holder.limitTagView.setVisibility(View.GONE);
            } else {
                holder.limitTagView.setVisibility(View.VISIBLE);
                holder.limitTagView.setText(limitBuy);
            }
            String originPriceStr = data.getOriginPrice();
            // Shown only when the original price is non-empty and the data allows it; the value is
            // formatted with priceFormat and struck through.
            if (!TextUtils.isEmpty(originPriceStr) && data.isShowOriginPrice()) {
                StrikeTextUtil.setStrikeText(holder.originPriceView, String.format(priceFormat, originPriceStr));
                holder.originPriceView.setVisibility(View.VISIBLE);
            } else {
                holder.originPriceView.setVisibility(View.GONE);
            }
            if(data.isSoldOut()){
                holder.soldOutView.setVisibility(View.VISIBLE);
            } else {
                holder.soldOutView.setVisibility(View.GONE);
            }

            UserInfoHelper.setTextWithPrefix(holder.titleView, data.getProductTitle(), null);
            UserInfoHelper.setTextWithPrefix(holder.subtitleView, data.getProductSubtitle(), null);
            // Only the price gets a currency-symbol prefix.
            UserInfoHelper.setTextWithPrefix(holder.priceView, data.getPrice(), "¥");
            UserInfoHelper.setTextWithPrefix(holder.saleAttrView, data.getSalesAttributeValue(), null);

            View.OnClickListener viewOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions for analytics and paths are 1-based and fixed when the row is
                    // bound, so the first row reports 1.
                    int position = position2 + 1;

                    if (sourceType == 1) {
                        // Joins title, position and keyword with commas; for example, a third-row
                        // tap for keyword "milk" gives "Title,3,milk".
                        String product = data.getProductTitle() + "," + position + "," + searchParams.keyword;
                        trackEvent("SearchResultClickProduct", HostConfig.getCurrentStoreId() + "", "Result", product);

                        // The prefix identifies the list source following the sourceType mapping
                        // above, and the format argument is the 1-based position.
                        PathTracker.getInstance().addPath(new PathNode(ProductListFragment.class, "SL-%1$s", String.valueOf(position)));
                    } else if (sourceType == 2) {
                        PathTracker.getInstance().addPath(new PathNode(ProductListFragment.class, "CL-%1$s", String.valueOf(position)));
                    } else if (sourceType == 3) {
                        PathTracker.getInstance().addPath(new PathNode(ProductListFragment.class, "PROML-%1$s", String.valueOf(position)));
                    } else if (sourceType == 4) {
                        PathTracker.getInstance().addPath(new PathNode(ProductListFragment.class, "COUPL-%1$s", String.valueOf(position)));
                    }
                    ProductDetailParams params = new ProductDetailParams();
                    params.storeId = StoreSelection.getInstance().storeId;
                    params.productId = data.getProductId();
                    // Opens detail for the currently selected store without expecting a result.
                    StoreNavigator.openProductDetail(activity, params, StartModules.REQUESTCODE_NORESULT);
                }
            };

            holder.imageView.setOnClickListener(viewOnClickListener);
            holder.titleView.setOnClickListener(viewOnClickListener);

            holder.addCartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = position2 + 1;

                    StringBuilder stringBuilder = new StringBuilder();
                    // Label for ClickAddToCart: the title, then the category title for source 2 or
                    // the promo activity id for sources 3 and 4. Source 1 reports
                    // SearchResultAddCart instead and skips ClickAddToCart.
                    stringBuilder.append(data.getProductTitle() + ",");

                    if (sourceType == 1) {
                        String product = data.getProductTitle() + "," + position + "," + searchParams.keyword;
                        trackEvent("SearchResultAddCart", HostConfig.getCurrentStoreId() + "", "Result", product);

                        PathTracker.getInstance().addPath(new PathNode(ProductListFragment.class, "SL-%1$s", String.valueOf(position)));
                    } else if (sourceType == 2) {
                        stringBuilder.append(title);

                        PathTracker.getInstance().addPath(new PathNode(ProductListFragment.class, "CL-%1$s", String.valueOf(position)));
                    } else if (sourceType == 3) {
                        stringBuilder.append(data.getPromoActivityId());

                        PathTracker.getInstance().addPath(new PathNode(ProductListFragment.class, "PROML-%1$s", String.valueOf(position)));
                    } else if (sourceType == 4) {
                        stringBuilder.append(data.getPromoActivityId());

                        PathTracker.getInstance().addPath(new PathNode(ProductListFragment.class, "COUPL-%1$s", String.valueOf(position)));
                    }

                    InAddCart.AddCartItem item = new InAddCart.AddCartItem();
                    item.productId = data.getProductId();
                    item.count = 1;
                    // Without a presenter, the tap only records analytics and the path.
                    if (presenter != null) {
                        presenter.addToCart(item, new ProductListContract.AddCartCallback() {
                            @Override
                            public void onCartAnimationReady() {
                                // Set here and cleared at the hand-off below, so each callback
                                // passes on the image at most once.
                                holder.imagePending = true;
                                Bitmap bitmap = null;
                                // Uses the cached file when it exists, decoded and cropped to a
                                // circle; in every other case the placeholder is used.
                                if (CacheUtils.isCached(holder.imgUrl)) {
                                    File file = CacheUtils.getCachedFile(holder.imgUrl);
                                    if (file != null && file.exists()) {
                                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                        bitmap = BitmapUtils.toCircle(bitmap);
                                    } else {
                                        // The placeholder is decoded and rounded once per holder,
                                        // then reused on later taps.
                                        if (holder.placeholderBitmap == null) {
                                            holder.placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.list_no_pic);
                                            holder.placeholderBitmap = BitmapUtils.toCircle(holder.placeholderBitmap);
                                        }
                                        bitmap = holder.placeholderBitmap;
                                    }
                                } else {
                                    if (holder.placeholderBitmap == null) {
                                        holder.placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.list_no_pic);
                                        holder.placeholderBitmap = BitmapUtils.toCircle(holder.placeholderBitmap);
                                    }
                                    bitmap = holder.placeholderBitmap;
                                }
                                if (imageLoadListener != null && holder.imagePending) {
                                    holder.imagePending = false;
                                    imageLoadListener.onImageLoaded(holder.imageView, bitmap);
                                }
                            }
                        });
                    }

                    // Search taps were already tracked above with their own event.
                    if (sourceType != 1) {
                        trackEvent("ClickAddToCart", HostConfig.getCurrentStoreId() + "", "Product", stringBuilder.toString());
                    }

                }
            });
        }
    }

    /**
     * The context must be a BaseActivity, or the cast throws ClassCastException.
     */
    public ProductListAdapter(Context context, List<ProductListChildData> productList) {
        this.activity = (BaseActivity) context;
        this.products = productList;
        this.priceFormat = context.getString(R.string.rf_price_ft);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return products == null ? 0 : products.size();
    }


    /**
     * Forwards to Analytics with this adapter's activity as the context.
     */
    public void trackEvent(String eventId, String attr, String attrValue, String label) {
        Analytics.onEventWithKeyValue(activity, eventId, attr, attrValue,
                label);
    }

    /**
     * Looks up each sub-view once, so both the grid and line layouts must contain every id used
     * here.
     */
    final class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public EatImageView imageView;
        private ImageView soldOutView;
        public TextView subtitleView;
        public TextView priceView;
        public TextView originPriceView;
        public TextView tagView;
        public TextView saleAttrView;
        public View addCartView;
        public TextView limitTagView;
        public int size;

        public String imgUrl;
        /**
         * True only from the start of onCartAnimationReady until the image is handed to
         * imageLoadListener.
         */
        boolean imagePending;
        /**
         * Round placeholder, built on first need and kept with this holder.
         */
        Bitmap placeholderBitmap;

        public ProductViewHolder(View itemIcon) {
            super(itemIcon);
            titleView = itemIcon.findViewById(R.id.list_title);
            imageView = itemIcon.findViewById(R.id.list_img);
            soldOutView = itemIcon.findViewById(R.id.list_sold);
            subtitleView = itemIcon.findViewById(R.id.list_subtitle);
            priceView = itemIcon.findViewById(R.id.list_price);
            originPriceView = itemIcon.findViewById(R.id.list_origin_price);
            tagView = itemIcon.findViewById(R.id.list_tag);
            saleAttrView = itemIcon.findViewById(R.id.list_sale_attr);
            addCartView = itemIcon.findViewById(R.id.list_add_cart_fl);
            limitTagView = itemIcon.findViewById(R.id.list_limittag);
            size = UiUtils.dpToPx(activity, 30.0F);
        }
    }


    /**
     * Receives the row's image view and a round bitmap when an add-to-cart animation can start.
     */
    public interface ImageLoadListener {
        void onImageLoaded(View view, Bitmap bitmap);
    }
}
