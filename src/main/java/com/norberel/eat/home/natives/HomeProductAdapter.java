/*
 * Binds a list of home product resources into product rows and looks up entity details in a map
 * keyed by entity id type and then id value. The flashSale flag switches the add-to-cart icon,
 * hides the promo label, and changes the Analytics label and PathTracker prefix used for taps.
 * setData swaps in new data and notifies the observer so rows can be rebound. Taps on a row or on
 * its add-cart button go to the SpeakActionListener after tracking.
 */
package com.norberel.eat.home.natives;

import android.content.Context;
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

public final class HomeProductAdapter  {

    private Context mContext;
    private LayoutInflater inflater;

    /**
     * The outer key is the entity id type and the inner key the entity id value. A resource whose
     * type has no outer entry gets no entity info.
     */
    private Map<Long, Map<String, HomeEntityInfo>> entityMap;
    private ArrayList<HomeResourceInfo> resources;
    DataChangeListener observer;
    SpeakActionListener listener;
    /**
     * Read at bind time for the icon and promo, and again at click time for tracking. Changing it
     * without rebinding makes the logged labels differ from what the row shows.
     */
    boolean flashSale = false;

    final class ProductViewHolder {
        EatImageView productImage;
        ImageView soldOutBadge;
        TextView nameView;
        TextView subtitleView;
        TextView priceView;
        TextView promoView;
        ImageView addCartButton;
    }

    public HomeProductAdapter(Context context, Map<Long, Map<String, HomeEntityInfo>> entityMap,
                              ArrayList<HomeResourceInfo> resources, SpeakActionListener listener) {
        this.mContext = context;
        this.entityMap = entityMap;
        this.resources = resources;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces both references and notifies observer, if set, so the list can rebind rows from the
     * new data.
     */
    public void setData(Map<Long, Map<String, HomeEntityInfo>> entityMap, ArrayList<HomeResourceInfo> resources) {
        this.entityMap = entityMap;
        this.resources = resources;
        if (observer != null) {
            observer.onChanged();
        }
    }

    public int getItemCount() {
        // Every resource gets a row, and position maps straight to the list index.
        return resources == null ? 0 : resources.size();
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductViewHolder holder = null;
        if (convertView == null) {
            holder = new ProductViewHolder();
            convertView = inflater.inflate(R.layout.home_product_item, parent, false);
            holder.productImage = convertView.findViewById(R.id.product_img);
            holder.soldOutBadge = convertView.findViewById(R.id.product_none);
            holder.nameView = convertView.findViewById(R.id.product_name);
            holder.subtitleView = convertView.findViewById(R.id.product_sub_name);
            holder.priceView = convertView.findViewById(R.id.product_price);
            holder.addCartButton = convertView.findViewById(R.id.product_add_cart);
            holder.promoView = convertView.findViewById(R.id.product_promo);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        // Set before the data checks so even a row without a resource gets the icon for the
        // current mode.
        if (flashSale) {
            holder.addCartButton.setImageResource(R.drawable.home_days_add_cart);
        } else {
            holder.addCartButton.setImageResource(R.drawable.home_news_add_cart);
        }

        if (resources != null && resources.size() > position) {
            final String imageUrl;
            final HomeResourceInfo resource = resources.get(position);
            if (resource != null) {
                HomeEntityInfo info = null;
                // Entity details come only with a positive id type, a non-empty id value and an
                // inner map for that type. Otherwise the row shows the resource image or the
                // placeholder, with blank text.
                if (resource.getEntityIdType() > 0 && !TextUtils.isEmpty(resource.getEntityIdValue())
                        && entityMap.get(resource.getEntityIdType()) != null) {
                    info = entityMap.get(resource.getEntityIdType()).get(resource.getEntityIdValue());
                }
                // The resource image wins over the entity image. The chosen URL is kept for
                // onSpeakClick and is empty when the placeholder is shown.
                if (!TextUtils.isEmpty(resource.getImageValue())) {
                    imageUrl = resource.getImageValue();
                    holder.productImage.displayImageWithPlaceholderAndError(resource.getImageValue(), R.drawable.eat_no_pic_120_120, R.drawable.eat_no_pic_120_120);
                } else if (info != null && !TextUtils.isEmpty(info.getImage())) {
                    imageUrl = info.getImage();
                    holder.productImage.displayImageWithPlaceholderAndError(info.getImage(), R.drawable.eat_no_pic_120_120, R.drawable.eat_no_pic_120_120);
                } else {
                    imageUrl = "";
                    holder.productImage.setImageResource(R.drawable.eat_no_pic_120_120);
                }
                if (info != null) {
                    holder.nameView.setText(info.getName());
                    holder.subtitleView.setText(info.getProductSubtitle());
                    if (TextUtils.isEmpty(info.getPrice())) {
                        holder.priceView.setText(R.string.tmp_no_price);
                    } else {
                        holder.priceView.setText("¥"+info.getPrice());
                    }
                    // The sold-out badge is set both ways so a recycled row does not keep the
                    // previous product's badge.
                    if (!info.canSale()) {
                        holder.soldOutBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.soldOutBadge.setVisibility(View.GONE);
                    }
                    // Promo text shows only outside flash-sale mode, for a promo type id that
                    // OrderStatusUtil.isStatus10 accepts, and when the text is non-empty. Every
                    // other case hides it, so a recycled row drops an old label.
                    if(!flashSale && info.getPromoTypeId() != null && OrderStatusUtil.isStatus10(info.getPromoTypeId()) 
                    		&& !TextUtils.isEmpty(info.getPromoType())){
                    	holder.promoView.setText(info.getPromoType());
                    	holder.promoView.setVisibility(View.VISIBLE);
                    }else{
                    	holder.promoView.setVisibility(View.GONE);
                    }
                } else {
                    holder.nameView.setText("");
                    holder.subtitleView.setText("");
                    holder.priceView.setText("");
                    holder.soldOutBadge.setVisibility(View.GONE);
                    holder.promoView.setVisibility(View.GONE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            if (resource.isProduct()) {
                                listener.openProduct(resource.getEntityIdValue());

                            } else {
                                listener.openTargetPage(resource.getTargetValue(), resource.getTargetTitle());
                            }
                        }
                        // One-based position for tracking. In flash-sale mode row 0 logs
                        // qiangxian,1 and adds path DS-1; otherwise it logs xinpin,1 and adds
                        // ND-1.
                        int pos = position + 1;
                        if (flashSale) {
                            trackEvent("ClickGoodsCard", ""+ HostConfig.getCurrentStoreId(), "Position", "qiangxian," + pos);
                            PathTracker.getInstance().addPath(new PathNode(HomeNativeFragment.class, "DS-%1$s", String.valueOf(pos)));
                        } else {
                            trackEvent("ClickGoodsCard", ""+ HostConfig.getCurrentStoreId(), "Position", "xinpin," + pos);
                            PathTracker.getInstance().addPath(new PathNode(HomeNativeFragment.class, "ND-%1$s", String.valueOf(pos)));
                        }
                    }
                });

                final View imageView = holder.productImage;
                holder.addCartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tracking happens before onSpeakClick, which gets the product image view,
                        // the entity id value and imageUrl, which is empty when no image was
                        // found.
                        int pos = position + 1;
                        if (flashSale) {
                            trackEvent("ClickHomeAddToCart", ""+ HostConfig.getCurrentStoreId(), "Position", "qiangxian," + pos);
                            PathTracker.getInstance().addPath(new PathNode(HomeNativeFragment.class, "DS-%1$s", String.valueOf(pos)));
                        } else {
                            trackEvent("ClickHomeAddToCart", ""+ HostConfig.getCurrentStoreId(), "Position", "xinpin," + pos);
                            PathTracker.getInstance().addPath(new PathNode(HomeNativeFragment.class, "ND-%1$s", String.valueOf(pos)));
                        }
                        if (listener != null) {
                            listener.onSpeakClick(imageView, resource.getEntityIdValue(), imageUrl);
                        }
                    }
                });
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
