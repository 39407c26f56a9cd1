/*
 * Binds checkout items to rows that show an image, name, optional sales spec, quantity, and either
 * a price or an expiry message. The owning screen sets the package-private fields valid and items
 * directly and must then call notifyDataSetChanged. valid applies to every row at once. Each row's
 * child views are found once in ProductViewHolder and reused as rows recycle.
 */
package com.norberel.eat.store.orderfill.productlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.image.ProductImageHelper;
import com.norberel.eat.global.net.MessageHelper;
import com.norberel.eat.store.domain.PaybillData;

import java.util.List;

public final class ProductListAdapter extends RecyclerView.Adapter {

    /**
     * When true, rows show the price; when false, they show the tip view with the item's converted
     * expiry message. It stays true until the owner overwrites it.
     */
    boolean valid = true;
    List<PaybillData.CheckoutItem> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.layout_fo_products_item, null);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        ProductViewHolder tmpHolder = (ProductViewHolder) holder;
        PaybillData.CheckoutItem item = items.get(position);

        // 图片
        String imgUrl = ProductImageHelper.getCartProductIconUrl(item.productId);
        tmpHolder.image.displayImageWithPlaceholderAndError(
                imgUrl,
                R.drawable.icon_default_scart,
                R.drawable.icon_default_scart);

        // 商品名称
        tmpHolder.nameView.setText(item.productName);

        // 销售规格
        if (TextUtils.isEmpty(item.salesAttributeValue)) {
            // Set to an empty string rather than left alone, so a recycled row does not keep the
            // previous item's spec.
            tmpHolder.specView.setText("");
        } else {
            tmpHolder.specView.setText(context.getString(R.string.spec_str, item.salesAttributeValue));
        }

        // 数量
        tmpHolder.countView.setText("x " + item.count);

        // 价格/已经失效
        if (valid) {
            // Both visibilities are set on every bind, so the row is right whichever state the
            // holder last showed.
            tmpHolder.priceView.setVisibility(View.VISIBLE);
            tmpHolder.tipView.setVisibility(View.GONE);
            tmpHolder.priceView.setText(context.getString(R.string.yuan_symbol, item.getPrice()));
        } else {
            tmpHolder.priceView.setVisibility(View.GONE);
            tmpHolder.tipView.setVisibility(View.VISIBLE);
            tmpHolder.tipView.setText(MessageHelper.convertMessage(item.expMsg));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which is the state before the owner assigns items.
        return items != null ? items.size() : 0;
    }

    /**
     * Holds the six child views of layout_fo_products_item so that binding needs no lookups.
     */
    public static final class ProductViewHolder extends RecyclerView.ViewHolder {

        public EatImageView image;
        public TextView nameView;
        public TextView specView;
        public TextView countView;
        public TextView priceView;
        public TextView tipView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.fo_products_item_img);
            nameView = itemView.findViewById(R.id.fo_products_item_name);
            specView = itemView.findViewById(R.id.fo_products_item_salearr);
            countView = itemView.findViewById(R.id.fo_products_item_num);
            priceView = itemView.findViewById(R.id.fo_products_item_price);
            tipView = itemView.findViewById(R.id.fo_products_item_tipinfo);
        }
    }
}
