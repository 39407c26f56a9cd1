/*
 * Binds one channel's home-page resources into list rows and looks up each resource's entity
 * details in a two-level map, keyed first by entity id type and then by entity id value. Index 0
 * of the resource list is skipped, so row n shows resource n+1. Row 5 is drawn as a look-more tile
 * and every other row as a product card with price, promo, sold-out and add-to-cart views. Taps go
 * to the SpeakActionListener and are recorded in Analytics and PathTracker, using channelIndex to
 * pick the tracking name and path prefix.
 */
package com.norberel.eat.home.natives;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.home.domain.HomeEntityInfo;
import com.norberel.eat.home.domain.HomeResourceInfo;
import com.norberel.eat.store.cart.OrderStatusUtil;

import java.util.ArrayList;
import java.util.Map;

public final class HomeChannelAdapter{

    private Context mContext;
    Map<Long, Map<String, HomeEntityInfo>> entityMap;
    ArrayList<HomeResourceInfo> resources;
    SpeakActionListener listener;
    private LayoutInflater inflater;
    /**
     * Six tracking names chosen by channelIndex. A channelIndex of 6 or more has no name, so no
     * ClickGoodsCard or ClickHomeAddToCart event is sent for that channel.
     */
    String[] channelNames = new String[]{"chuncui1", "chuncui2", "chuncui3", "chuncui4","chuncui5","chuncui6"};
    /**
     * Zero-based position of this channel. It selects the name in channelNames and appears
     * one-based in paths, so index 0 gives paths starting with F1.
     */
    int channelIndex;

    DataChangeListener observer;

    public HomeChannelAdapter(Context context, Map<Long, Map<String, HomeEntityInfo>> entityMap,
                              ArrayList<HomeResourceInfo> resources, SpeakActionListener listener,  int index) {
        // The passed map and list are held by reference, so later changes to them show up the next
        // time a row is bound.
        this.mContext = context;
        this.entityMap = entityMap;
        this.resources = resources;
        this.listener = listener;
        channelIndex = index;
        inflater = LayoutInflater.from(context);
    }

    public int getItemCount() {
        // One less than the list size because getView reads resources.get(position + 1). With five
        // resources, rows 0 to 3 show resources 1 to 4.
        return resources == null ? 0 : resources.size() - 1;
    }

    private static int getItemViewType(int position) {
        // Row 5, which shows resources index 6, is the look-more tile (type 1). Every other row is
        // a product card (type 0).
        return position == 5 ? 1 : 0;
    }

    /**
     * Holds the inflated row view so a holder of either kind can hand it back from getView and be
     * stored as that view's tag.
     */
    class BaseHolder{
        View itemView;

        public BaseHolder(View itemView) {
            this.itemView = itemView;
        }
    }




    /**
     * Caches a product card's child views so a recycled row is rebound without looking them up
     * again.
     */
    final class ProductCardHolder extends BaseHolder{
        EatImageView image;
        TextView nameView;
        TextView subtitleView;
        TextView priceView;
        TextView originPriceView;
        TextView promoView;
        View promoLayout;
        TextView soldOutBadge;
        ImageView addCartButton;

        public ProductCardHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.product_img);
            nameView = itemView.findViewById(R.id.product_name);
            subtitleView = itemView.findViewById(R.id.product_sub_name);
            priceView = itemView.findViewById(R.id.product_price);
            originPriceView = itemView.findViewById(R.id.product_origin_price);
            addCartButton = itemView.findViewById(R.id.product_add_cart);
            promoLayout = itemView.findViewById(R.id.product_promo_layout);
            promoView = itemView.findViewById(R.id.product_promo);
            soldOutBadge = itemView.findViewById(R.id.product_none);
        }
    }

    final class LookMoreHolder extends BaseHolder{
        EatImageView image;

        public LookMoreHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.pure_look_more_img);
        }
    }

    /**
     * Reuses convertView when one is given and reads its holder from the tag. Otherwise it
     * inflates the layout for the row's type and tags it with a new holder. When the shifted index
     * is outside the list or the resource is null, nothing is bound and convertView is returned as
     * passed.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The first resource of the channel is skipped, so items start at index 1
        final int pos = position+1;
        if(resources != null && resources.size()>pos){
            final HomeResourceInfo resource = resources.get(pos);
            if (resource != null) {
                HomeEntityInfo info = null;
                // Entity details are looked up only for a positive id type, a non-empty id value
                // and an existing inner map for that type. Otherwise info stays null and the card
                // falls back to the resource's own image and blank text.
                if (resource.getEntityIdType() > 0 && !TextUtils.isEmpty(resource.getEntityIdValue())
                        && entityMap.get(resource.getEntityIdType()) != null) {
                    info = entityMap.get(resource.getEntityIdType()).get(resource.getEntityIdValue());
                }
                if(getItemViewType(position) == 0){
                    ProductCardHolder productCardHolder = null;
                    if(convertView == null){
                        productCardHolder = new ProductCardHolder(inflater.inflate(R.layout.home_pure_product_item, parent, false));
                        convertView = productCardHolder.itemView;
                        convertView.setTag(productCardHolder);
                    }else{
                        productCardHolder = (ProductCardHolder) convertView.getTag();
                    }

                    // The resource's own image wins over the entity image. The chosen URL is kept
                    // in imageUrl for the add-cart callback and is empty when the placeholder is
                    // shown.
                    final String imageUrl;
                    if (!TextUtils.isEmpty(resource.getImageValue())) {
                        imageUrl = resource.getImageValue();
                        productCardHolder.image.displayImageWithPlaceholderAndError(resource.getImageValue(), R.drawable.eat_no_pic_120_120, R.drawable.eat_no_pic_120_120);
                    } else if (info != null && !TextUtils.isEmpty(info.getImage())) {
                        imageUrl = info.getImage();
                        productCardHolder.image.displayImageWithPlaceholderAndError(info.getImage(), R.drawable.eat_no_pic_120_120, R.drawable.eat_no_pic_120_120);
                    } else {
                        imageUrl = "";
                        productCardHolder.image.setImageResource(R.drawable.eat_no_pic_120_120);
                    }

                    // Every view is set in both branches below because rows are recycled. Leaving
                    // one unset would show the previous product's text, price or badge.
                    if (info != null) {
                        productCardHolder.nameView.setText(info.getName());
                        productCardHolder.subtitleView.setText(info.getProductSubtitle());
                        if (TextUtils.isEmpty(info.getPrice())) {
                            productCardHolder.priceView.setText(R.string.tmp_no_price);
                        } else {
                            productCardHolder.priceView.setText("¥" + info.getPrice());
                        }

                        // The struck-through original price appears only for promo type ids 1 or
                        // 2, or one that OrderStatusUtil.isStatus10 accepts, and only when an
                        // original price is present. A null id hides it.
                        if(info.getPromoTypeId() != null &&
                                (OrderStatusUtil.isStatus10(info.getPromoTypeId()) || info.getPromoTypeId() == 2
                                        ||info.getPromoTypeId() == 1)){
                            if(!TextUtils.isEmpty(info.getOriginPrice())){
                                productCardHolder.originPriceView.setText("¥" + info.getOriginPrice());
                                productCardHolder.originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                                productCardHolder.originPriceView.setVisibility(View.VISIBLE);
                            }else{
                                productCardHolder.originPriceView.setVisibility(View.GONE);
                            }
                        }else{
                            productCardHolder.originPriceView.setVisibility(View.GONE);
                        }

                        // The promo label depends only on the promo text being non-empty, not on
                        // the promo type id checked above.
                        if (TextUtils.isEmpty(info.getPromoType())) {
                            productCardHolder.promoLayout.setVisibility(View.GONE);
                        } else {
                            productCardHolder.promoView.setText(info.getPromoType());
                            productCardHolder.promoLayout.setVisibility(View.VISIBLE);
                        }
                        if (!info.canSale()) {
                            productCardHolder.soldOutBadge.setVisibility(View.VISIBLE);
                        } else {
                            productCardHolder.soldOutBadge.setVisibility(View.GONE);
                        }

                    } else {
                        productCardHolder.nameView.setText("");
                        productCardHolder.subtitleView.setText("");
                        productCardHolder.priceView.setText("");
                        productCardHolder.originPriceView.setVisibility(View.GONE);
                        productCardHolder.promoLayout.setVisibility(View.GONE);
                        productCardHolder.soldOutBadge.setVisibility(View.GONE);
                    }

                    // Listeners are set again on each bind so they capture this row's resource and
                    // pos, not those of the row the view showed before.
                    productCardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                if (resource.isProduct()) {
                                    listener.openProduct(resource.getEntityIdValue());
                                } else {
                                    listener.openTargetPage(resource.getTargetValue(), resource.getTargetTitle());
                                }
                            }
                            if(channelNames.length>channelIndex){
                                // The logged position is pos + 1, which is the one-based index in
                                // resources, so row 0 of channel index 2 logs chuncui3,2.
                                trackEvent("ClickGoodsCard", ""+ HostConfig.getCurrentStoreId(), "Position", channelNames[channelIndex]+"," + (pos + 1));
                                try {
                                    // indexOf returns the first equal entry, so a resource listed
                                    // twice records the earlier index. Both numbers in the path
                                    // are one-based: channel index 2 and list index 1 give F3-2.
                                    int index = resources.indexOf(resource);
                                    PathTracker.getInstance().addPath(new PathNode(HomeNativeFragment.class, "F%1$s-%2$s", String.valueOf(channelIndex + 1), String.valueOf(index + 1)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Captured for the add-cart callback, which passes the product image view to
                    // onSpeakClick along with the entity id value and imageUrl.
                    final View imageView = productCardHolder.image;
                    productCardHolder.addCartButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the card click, the path below is recorded even when
                            // channelIndex has no name. Only the Analytics event depends on it,
                            // and both are recorded before the listener runs.
                            if (channelNames.length > channelIndex) {
                                trackEvent("ClickHomeAddToCart", "" + HostConfig.getCurrentStoreId(), "Position", channelNames[channelIndex] + "," + (pos + 1));
                            }
                            try {
                                int index = resources.indexOf(resource);
                                PathTracker.getInstance().addPath(new PathNode(HomeNativeFragment.class, "F%1$s-%2$s", String.valueOf(channelIndex + 1), String.valueOf(index + 1)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (listener != null) {
                                listener.onSpeakClick(imageView, resource.getEntityIdValue(), imageUrl);
                            }
                        }
                    });

                }else if(getItemViewType(position) == 1){
                    LookMoreHolder lookMoreHolder = null;
                    if(convertView == null){
                        lookMoreHolder = new LookMoreHolder(inflater.inflate(R.layout.home_pure_look_more, parent, false));
                        convertView = lookMoreHolder.itemView;
                        convertView.setTag(lookMoreHolder);
                    }else{
                        lookMoreHolder = (LookMoreHolder) convertView.getTag();
                    }

                    // The look-more tile uses the same image precedence as a product card but
                    // shows no text. Its tap is handled and tracked the same way as a card tap.
                    if (!TextUtils.isEmpty(resource.getImageValue())) {
                        lookMoreHolder.image.displayImageWithPlaceholderAndError(resource.getImageValue(), R.drawable.eat_no_pic_120_120, R.drawable.eat_no_pic_120_120);
                    } else if (info != null && !TextUtils.isEmpty(info.getImage())) {
                        lookMoreHolder.image.displayImageWithPlaceholderAndError(info.getImage(), R.drawable.eat_no_pic_120_120, R.drawable.eat_no_pic_120_120);
                    } else {
                        lookMoreHolder.image.setImageResource(R.drawable.eat_no_pic_120_120);
                    }

                    lookMoreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                if (resource.isProduct()) {
                                    listener.openProduct(resource.getEntityIdValue());
                                } else {
                                    listener.openTargetPage(resource.getTargetValue(), resource.getTargetTitle());
                                }
                            }
                            if(channelNames.length>channelIndex){
                                trackEvent("ClickGoodsCard", ""+ HostConfig.getCurrentStoreId(), "Position", channelNames[channelIndex]+"," + (pos + 1));
                                try {
                                    int index = resources.indexOf(resource);
                                    PathTracker.getInstance().addPath(new PathNode(HomeNativeFragment.class, "F%1$s-%2$s", String.valueOf(channelIndex + 1), String.valueOf(index + 1)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        }
        return convertView;
    }

    /**
     * Sends one key/value Analytics event using this adapter's context. Every call site here
     * passes the current store id as the label.
     */
    public void trackEvent(String event, String label, String key, String value) {
        Analytics.onEventWithKeyValue(mContext, event, label, key, value);
    }
}
