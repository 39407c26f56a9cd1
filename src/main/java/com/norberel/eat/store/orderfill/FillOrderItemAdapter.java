/*
 * Shows the checkout items of an order being filled as RecyclerView rows. Each row shows a product
 * image looked up by product id, the quantity, a price formatted into a currency string, and a tag
 * that is visible only for one promo type. Callers pass the list through setItems, which swaps the
 * reference and redraws every row; until then the adapter reports zero rows.
 */
package com.norberel.eat.store.orderfill;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.image.ProductImageHelper;
import com.norberel.eat.store.cart.OrderStatusUtil;
import com.norberel.eat.store.domain.PaybillData;

import java.util.List;

public final class FillOrderItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is kept by reference and is null until setItems is first called.
     */
    private List<PaybillData.CheckoutItem> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View layout =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_fillorder_item, null);
        return new ItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        PaybillData.CheckoutItem item = items.get(i);
        Context context = viewHolder.itemView.getContext();
        String url = ProductImageHelper.getCartProductIconUrl(item.productId);
        holder.productImage
                .displayImageWithPlaceholderAndError(url, R.drawable.icon_default_order, R.drawable.icon_default_order);
        holder.numText.setText(String.valueOf(item.count));
        holder.priceText.setText(context.getString(R.string.yuan_symbol, item.getPrice()));
        // The tag is shown only when promoType is non-null and isStatus10 accepts it; otherwise it
        // is hidden explicitly, so a recycled row never keeps a tag from an earlier item.
        if (item.promoType != null && OrderStatusUtil.isStatus10(item.promoType)) {
            holder.seckillTag.setVisibility(View.VISIBLE);
        } else {
            holder.seckillTag.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the RecyclerView can be attached before data arrives.
        return items != null ? items.size() : 0;
    }

    public void setItems(List<PaybillData.CheckoutItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
            numText = itemView.findViewById(R.id.fillorder_validitem_num);
            productImage = itemView.findViewById(R.id.fillorder_validitem_img);
            priceText = itemView.findViewById(R.id.fillorder_validitem_price);
            seckillTag = itemView.findViewById(R.id.fillorder_validitem_seckilltag);
        }

        public TextView numText;
        public EatImageView productImage;
        public TextView priceText;
        public TextView seckillTag;
    }

}
