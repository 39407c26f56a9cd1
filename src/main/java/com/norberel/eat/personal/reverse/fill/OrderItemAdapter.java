/*
 * Shows the order's products as checkable rows for a return request and keeps the chosen rows in
 * the shared selectedItems list. Each row's look and controls come from a state number that
 * getItemState derives from the item's flags and from refundMode. Only states 0 and 1 can join the
 * selection. Checkbox and plus/minus taps change the item or the selection and then call
 * notifyChanged. notifyChanged refreshes the all-checked indicator through fillState, rebinds
 * every row and passes the selection to the presenter's loadReverseAmount. selectedItems,
 * fillState and presenter are all assigned from outside after construction.
 */
package com.norberel.eat.personal.reverse.fill;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.image.ProductImageHelper;
import com.norberel.eat.location.photo.Photo;
import com.norberel.eat.personal.domain.ReverseOrderItem;
import com.norberel.eat.personal.reverse.fill.state.ReverseFillState;

import java.util.List;

/**
 * Adapter for 订单中不可退扣的商品
 */

public final class OrderItemAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private String priceFormat;
    /**
     * Filled with a String refund price in OrderItemHolder.bindRefundPrice.
     */
    String refundPriceFormat;
    private String countFormat;

    /**
     * Stored by reference as passed to the constructor, so the counts and checked flags this
     * adapter writes land on the caller's objects; getItemCount treats null as an empty list.
     */
    List<ReverseOrderItem> items;

    // 当前被选中的不可退的订单商品
    List<ReverseOrderItem> selectedItems;
    /**
     * Read only when a checkbox is tapped, where it is passed to fillState.validateStep.
     */
    List<Photo> photos;

    /**
     * fillState is dereferenced when binding rows in state 0 or 1 and on every checkbox click, so
     * it must be set before the list is shown. presenter must be set before notifyChanged runs.
     */
    ReverseFillState fillState;
    /**
     * When true, getItemState puts every item that is not reversed into state 1, whatever its
     * over-time or support flags say.
     */
    boolean refundMode;

    /**
     * Called at the end of every notifyChanged with the current selection.
     */
    ReverseFillContract.ReverseFillPresenter presenter;

    /**
     * The format strings are read once here: priceFormat and refundPriceFormat take a String
     * price, and countFormat takes the int original count.
     */
    public OrderItemAdapter(Context context, List<ReverseOrderItem> items) {
        this.mContext = context;
        this.items = items;
        priceFormat = mContext.getString(R.string.rf_price_ft);
        refundPriceFormat = mContext.getString(R.string.rf_price_str_ft);
        countFormat = mContext.getString(R.string.rf_count_pt);
    }

    /**
     * @return 0 仅退款, 1 不可退, 2 大流程不支持, 3 非仅退款且微云，业大流程不支持
     */
    private int getItemState(ReverseOrderItem item) {
        // The checks run in order and the first match wins, so a reversed item is state 2 even in
        // refund mode, and in refund mode an over-time or unsupported item still gets 1. For
        // example, isReversed false, refundMode false, isOverTime false and isSupport false give
        // 3.
        if (item.isReversed()) {
            return 2;
        } else if (refundMode) {
            return 1;
        } else if (item.isOverTime()) {
            return 2;
        } else if (!item.isSupport()) {
            return 3;
        }

        // 0 普通不可退商品，可仅退款
        return 0;
    }

    /**
     * 勾选item，仅勾选item状态为0或1的订单商品
     * @param item 将要加入选择的item
     * @see OrderItemAdapter#getItemState(ReverseOrderItem)
     */
    public void checkItem(ReverseOrderItem item) {
        // Does nothing while selectedItems is null. Only the checked flag and the selection change
        // here; the caller must run notifyChanged to refresh the rows and the amount.
        if(selectedItems != null) {
            if (item == null) {
                // A null item selects all. Each item's count is first reset to its original count,
                // so items that stay unselected (states 2 and 3) also lose any reduced count. Each
                // item is then passed through the single-item path.
                for (ReverseOrderItem entry : items) {
                    entry.setCount(entry.getOriginCount());
                    checkItem(entry);
                }
            } else {
                // The contains test keeps an item from being added twice, so a repeated select-all
                // leaves the list as it was.
                if (!selectedItems.contains(item)) {
                    int state = getItemState(item);
                    if (state == 1 || state == 0) {
                        item.setChecked(true);
                        selectedItems.add(item);
                    }
                }
            }
        }
    }

    /**
     * 更新数据
     */
    public void notifyChanged() {
        // Stays false when no selection list exists or the selection is empty.
        boolean isFull = false;
        if (selectedItems != null && !selectedItems.isEmpty()) {
            // 更改全选按钮状态
            int selectable = 0; // items中可退的商品个数，包含仅退款
            for (ReverseOrderItem entry : items) {
                int state = getItemState(entry);
                if (state == 0 || state == 1) {
                    selectable++;
                }
                // Reassigned on every pass, so only the value after the last item counts. With
                // five items, three of them in state 0 or 1 and three selected, the last pass
                // compares 3 with 3 and gives true. The comparison uses counts only and relies on
                // checkItem admitting only state 0 or 1 items.
                isFull = selectable == selectedItems.size();
            }
        }
        // The all-checked listener fires before the rows rebind and before the presenter receives
        // the new selection.
        if(fillState != null) {
            fillState.listener.notifyAllCheckedChanged(isFull);
        }
        notifyDataSetChanged();
        // Receives selectedItems as it stands, including null when no selection list was set.
        presenter.loadReverseAmount(selectedItems);
    }

    /**
     * 反勾选item
     * @param item 将要取消选择的item，为null时取消全部
     */
    public void uncheckItem(ReverseOrderItem item) {
        if (selectedItems != null && !selectedItems.isEmpty()) {
            if (item == null) {
                // Walks backwards because each call removes an entry; going forwards from 0 would
                // shift the next entry into the index just visited and skip it.
                for (int i = selectedItems.size() - 1; i >= 0; i--) {
                    uncheckItem(selectedItems.get(i));
                }
            } else {
                if (selectedItems.contains(item)) {
                    item.setChecked(false);
                    selectedItems.remove(item);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root parameters are not applied here.
        View v = View.inflate(parent.getContext(), R.layout.view_reserve_fill_order_item, null);
        return new OrderItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder  ViewHolder, int position) {
        if (ViewHolder instanceof OrderItemHolder) {
            final OrderItemHolder holder = (OrderItemHolder) ViewHolder;
            final ReverseOrderItem orderItem = items.get(position);
            int count = orderItem.getCount();
            final int originCount = orderItem.getOriginCount();
            String price = orderItem.getPrice();
            long productId =  orderItem.getProductId();
            // Every optional part is hidden first because holders are reused; each state branch
            // below turns back on only what it needs.
            holder.reasonText.setVisibility(View.GONE);
            holder.totalPriceLayout.setVisibility(View.GONE);
            holder.countText.setVisibility(View.GONE); // 购买件数
            holder.opLayout.setVisibility(View.GONE);
            holder.moreCountLayout.setVisibility(View.GONE);
            // 获取商品状态 0普通仅退款 ，1不可退，2大流程不支持，3非仅退款且微云;业大流程不支持
            int state = getItemState(orderItem);
            // 大流程不支持
            if (state == 2) {
                holder.checkBox.setEnabled(false);
                holder.addButton.setEnabled(false);
                holder.minusButton.setEnabled(false);
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(String.format(countFormat, originCount));
                holder.reasonText.setText(orderItem.getUnsupportTip());
                holder.reasonText.setVisibility(View.VISIBLE);
            } else if (state == 1) { // 非仅退款状态
                holder.checkBox.setEnabled(false);
                holder.addButton.setEnabled(false);
                holder.minusButton.setEnabled(false);
                // In refund-only filling the refund total stays hidden, although the price is
                // still bound below.
                if (fillState.isRefundOnly()) {
                    holder.totalPriceLayout.setVisibility(View.GONE);
                } else {
                    holder.totalPriceLayout.setVisibility(View.VISIBLE);
                }
                holder.bindRefundPrice(orderItem.getRefundPrice());
                holder.opLayout.setVisibility(View.VISIBLE);
                holder.moreCountLayout.setVisibility(View.VISIBLE);
                holder.moreCountText.setText(String.valueOf(originCount));
                holder.opCountText.setText(String.valueOf(originCount));
                // A state 1 row is shown at its full original count. This local value also feeds
                // the button logic at the end of the method.
                count = originCount;
            } else if (state == 3) {
                holder.checkBox.setEnabled(false);
                holder.addButton.setEnabled(false);
                holder.minusButton.setEnabled(false);
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(String.format(countFormat, originCount));
                holder.reasonText.setVisibility(View.VISIBLE);
                holder.reasonText.setText(orderItem.getUnsupportTip());
            } else if (state == 0) {
                holder.checkBox.setEnabled(true);
                holder.addButton.setEnabled(true);
                holder.minusButton.setEnabled(true);
                holder.bindRefundPrice(orderItem.getRefundPrice());
                // The refund total appears only for a checked row when the fill is not
                // refund-only.
                if (orderItem.isChecked() && !fillState.isRefundOnly()) {
                    holder.totalPriceLayout.setVisibility(View.VISIBLE);
                }
                holder.opLayout.setVisibility(View.VISIBLE);
                holder.moreCountLayout.setVisibility(View.VISIBLE);
                holder.moreCountText.setText(String.valueOf(originCount));
                holder.opCountText.setText(String.valueOf(count));
            } else {
                holder.checkBox.setEnabled(true);
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(String.format(countFormat, originCount));
            }

            holder.productImage.displayImageWithPlaceholderAndError(
                    ProductImageHelper.getProductIconUrl(productId), R.drawable.eat_no_pic, R.drawable.eat_no_pic);
            holder.checkBox.setChecked(orderItem.isChecked());
            holder.nameText.setText(orderItem.getProductName());
            holder.priceText.setText(String.format(priceFormat, price));
            // By the time onClick runs, the CheckBox has already toggled itself, so isChecked
            // reports the new state. When fillState.validateStep(3, photos, items) is true, a box
            // that was just checked is turned back off and neither the selection nor the amount
            // changes. Otherwise the toggle is applied to the selection and notifyChanged
            // refreshes everything.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fillState.validateStep(3, photos, items) && holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(false);
                    } else {
                        if (((CheckBox) v).isChecked()) {
                            checkItem(orderItem);
                        } else {
                            uncheckItem(orderItem);
                        }
                        notifyChanged();
                    }
                }
            });
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = orderItem.getCount();
                    // Together with the minus guard this keeps the count between 1 and
                    // originCount; with originCount 3 and count 3, a plus tap is ignored.
                    if (count < originCount) {
                        orderItem.setCount(++count);
                        holder.opCountText.setText(String.valueOf(count));
                        // The count text is updated at once, then notifyChanged rebinds the whole
                        // list and asks the presenter for a new amount.
                        notifyChanged();
                    }
                }
            });
            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = orderItem.getCount();
                    // Stops at 1, so a row never drops to zero pieces.
                    if (count > 1) {
                        orderItem.setCount(--count);
                        holder.opCountText.setText(String.valueOf(count));
                        notifyChanged();
                    }
                }
            });
            // These lines run after the state branches, so they set the final enabled state of
            // both buttons for every state. With count 1 and originCount 3, minus is disabled and
            // plus is enabled and selected. When count equals originCount, plus is disabled and
            // unselected.
            holder.minusButton.setEnabled(count > 1);
            holder.addButton.setEnabled(count != originCount);
            holder.addButton.setSelected(count != originCount);
        }
    }

    @Override public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    final class OrderItemHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        EatImageView productImage;
        TextView nameText;
        TextView priceText;
        TextView reasonText;
        View totalPriceLayout;
        TextView productPriceText;
        TextView countText;
        ImageView addButton;
        ImageView minusButton;
        TextView opCountText;
        View opLayout;
        TextView moreCountText;
        View moreCountLayout;

        public OrderItemHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.rf_checkbox);
            productImage = itemView.findViewById(R.id.rf_img);
            nameText = itemView.findViewById(R.id.rf_name);
            priceText = itemView.findViewById(R.id.rf_price);
            reasonText = itemView.findViewById(R.id.rf_not_reason);
            totalPriceLayout = itemView.findViewById(R.id.rf_totalprice_ll);
            productPriceText = itemView.findViewById(R.id.rf_product_price);
            countText = itemView.findViewById(R.id.rf_count);
            addButton = itemView.findViewById(R.id.rf_add);
            minusButton = itemView.findViewById(R.id.rf_minus);
            opCountText = itemView.findViewById(R.id.rf_op_count);
            opLayout = itemView.findViewById(R.id.rf_op_ll);
            moreCountText = itemView.findViewById(R.id.rf_more_count);
            moreCountLayout = itemView.findViewById(R.id.rf_more_count_ll);
        }

        /**
         * A null or empty price leaves productPriceText with whatever text it already had.
         */
        public void bindRefundPrice(String price) {
            if (!TextUtils.isEmpty(price)) {
                productPriceText.setText(String.format(refundPriceFormat, price));
            }
        }
    }
}
