/*
 * Binds one of two lists into a RecyclerView: ordinary orders (OrderInfo) or returnable orders
 * (EnableReverseInfo). Whichever setter ran last picks the list. For ordinary orders,
 * onBindViewHolder writes an action code, the order and the position as view tags on the action
 * button and detail area. One shared click listener reads those tags back and passes the action to
 * OrderActionListener. For returnable orders, each bind attaches its own listeners, which start
 * screens directly through StartModules. Every bind begins with reset(), because holders are
 * recycled. The setters do not notify the adapter, so the caller must trigger the redraw.
 */
package com.norberel.eat.personal.order.list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.image.ProductImageHelper;
import com.norberel.eat.personal.domain.OutOrderList;
import com.norberel.eat.personal.order.OrderStatus;
import com.norberel.eat.personal.order.OrderTypeCheck;

import java.util.List;

public final class OrderListAdapter extends RecyclerView.Adapter {

    /**
     * Rows shown while showingOrders is true. It may be null before setOrderList, and getItemCount
     * then reports 0.
     */
    private List<OutOrderList.OrderInfo> orderList;
    //是否在显示订单列表，如果是false则在显示退货单列表
    private boolean showingOrders = true;
    /**
     * Rows shown while showingOrders is false, after setReverseList.
     */
    private List<OutOrderList.EnableReverseInfo> reverseList;
    /**
     * Supplies string resources and is the context passed to StartModules and Analytics.
     */
    Activity activity;
    /**
     * Receives actions from ordinary order rows; when it is null, clickListener drops every click.
     */
    OrderActionListener actionListener;
    /**
     * Read only while binding ordinary orders. At 0, a row that supports an invoice shows the
     * invoice action. At 1, the action button is hidden. The default -1 triggers neither rule.
     */
    int tabType = -1;
    // View tags: 268435457 = action type, 268435458 = order info, 268435459 = position
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ol_to_detail://详情
                case R.id.ol_do_action: //去支付 / 确认收货
                case R.id.ol_do_action_op: {
                    Object actionTypeTag = v.getTag(268435457);
                    Object orderInfoTag = v.getTag(268435458);
                    Object positionTag = v.getTag(268435459);

                    // A missing or non-Integer action tag, or an order tag that is not an
                    // OrderInfo, ends the click with no callback.
                    if ((actionTypeTag == null) ||
                            (!(actionTypeTag instanceof Integer))) {
                        return;
                    }
                    int actionType = (Integer) actionTypeTag;
                    if ((orderInfoTag == null) ||
                            (!(orderInfoTag instanceof OutOrderList.OrderInfo))) {
                        return;
                    }

                    OutOrderList.OrderInfo orderInfo = (OutOrderList.OrderInfo) orderInfoTag;
                    // Falls back to -1 when no Integer position tag is present; only
                    // onConfirmReceipt uses the position.
                    int position = -1;
                    if ((positionTag != null) && (positionTag instanceof Integer)) {
                        position = (Integer) positionTag;
                    }

                    if (orderInfo != null && actionListener != null) {
                        // The codes match the ones written in onBindViewHolder. An action code of
                        // -1 (no action chosen) matches no case, so the click does nothing.
                        switch (actionType) {
                            case 0: // 去支付
                                actionListener.onPay(orderInfo);
                                break;
                            case 1: // 确认收货
                                actionListener.onConfirmReceipt(orderInfo.getOrderId(), position);
                                break;
                            case 2: // 取消订单
                                actionListener.onCancel(orderInfo.getOrderId());
                                break;
                            case 3:
                                long orderId = orderInfo.getOrderId();
                                break;
                            case 4://详情
                                actionListener.onDetail(orderInfo.getOrderId());
                                break;
                            case 5: //申请发票
                                actionListener.onInvoiceApply(orderInfo);
                                break;
                        }
                    }
                }
                break;
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is passed to inflate, so layout parameters on the item's root element are not
        // applied.
        View convertView = View.inflate(parent.getContext(), R.layout.view_order_list_item, null);
        return new OrderItemViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only OrderItemViewHolder instances.
        OrderItemViewHolder itemHolder = (OrderItemViewHolder) holder;
        if (showingOrders) {
            final OutOrderList.OrderInfo order = orderList.get(position);
            final String prompt = order.getStatusDesc();
            String statusValue = order.getStatusValue();
            final int productCount = order.getProductCount();
            final long orderId = order.getOrderId();

            final double totalPrice = order.getTotalPrice();
            final int orderType = order.getOrderType();
            final int statusType = order.getStatusType();
            final double needPay = order.getNeedPay();
            final double payedAmount = order.getPayedAmount();
            final List<OutOrderList.OrderProduct> products = order.getProducts();
            // Caps the thumbnails at four, one for each productImage slot in the holder.
            final int maxLinageCount = 4;

            // Must run first: a recycled holder still shows the previous row's state, and anything
            // below that is not made visible stays hidden.
            itemHolder.reset();

            // Only the first row shows the top divider; reset() hides it for every other row.
            if (position == 0) {
                itemHolder.divider.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(prompt)) {
                itemHolder.promptText.setText(prompt);
                itemHolder.promptText.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(statusValue)) {
                itemHolder.statusValueText.setText(statusValue);
                itemHolder.statusValueText.setVisibility(View.VISIBLE);
            }
            // The number of thumbnails comes from the products list, but the count label uses
            // productCount from the order. For example, 6 products bind 4 images and format the
            // "more" string with productCount.
            final int count = products != null ? products.size() : 0;
            if (products != null) {
                for (int i = 0; i < Math.min(count, maxLinageCount); i++) {
                    itemHolder.bindProductImage(i, products.get(i).getProductId());
                }
            }

            if (count > 0) {
                if (count > maxLinageCount) {
                    itemHolder.moreCountText.setText(String.format(activity.getString(R.string.p_ol_more_sum_count), productCount));
                } else {
                    itemHolder.moreCountText.setText(String.format(activity.getString(R.string.p_ol_sum_count), productCount));
                }
                itemHolder.moreCountText.setVisibility(View.VISIBLE);
            }
            setOrderTypeIcon(itemHolder, orderType);
            // With statusType 0 or a type4 status, the row shows the amount still due (needPay)
            // under the "need pay" tip. Any other status shows payedAmount under the "real pay"
            // tip. For example, statusType 0 with needPay 12.5 displays 12.5.
            final boolean isPay = (0 == statusType);
            String tip;
            double price;
            if (isPay || OrderTypeCheck.isType4(statusType)) {
                tip = activity.getString(R.string.need_simple_pay);
                price = needPay;
            } else {
                tip = activity.getString(R.string.real_simple_pay);
                price = payedAmount;
            }
            itemHolder.priceTipText.setText(tip);
            itemHolder.priceText.setText(String.format(activity.getString(R.string.order_price), price));
            itemHolder.priceText.setVisibility(View.VISIBLE);
            // The action code starts at -1 (none). Pay is chosen before confirm receipt, and on
            // tab 0 the invoice action then replaces either one.
            int actionType = -1;
            if (order.isPayment()) {
                actionType = 0;
                itemHolder.actionButton.setText(activity.getString(R.string.p_ol_goto_pay_order));
            } else if (order.isConfirmReceipt()) {
                actionType = 1;
                itemHolder.actionButton.setText(activity.getString(R.string.p_ol_confirmrecv));
            }
            //申请发票
            if (0 == tabType && order.isSupplymentInvoice()) {
                actionType = 5;
                itemHolder.actionButton.setText(R.string.invoice_apply);
            }
            //取消订单
            if (order.isCancel()) {
                itemHolder.actionOpButton.setText(activity.getString(R.string.cancel_order));
                itemHolder.actionOpButton.setVisibility(View.GONE);

                itemHolder.actionOpButton.setTag(268435458, Long.valueOf(orderId));
                itemHolder.actionOpButton.setTag(268435457, actionType);
                itemHolder.actionOpButton.setTag(268435459, position);
            }
            //申请发票以及去支付
            if (actionType != -1) {
                // The button appears only when some action was chosen; otherwise it stays hidden
                // from reset().
                itemHolder.actionButton.setVisibility(View.VISIBLE);
            }

            // Runs after the visibility decision above, so on tab 1 the button is hidden whatever
            // action was chosen.
            if (1 == tabType) {
                itemHolder.actionButton.setVisibility(View.GONE);
            }

            // Tags are rewritten on every bind so that a recycled button never carries the
            // previous row's order or position.
            itemHolder.actionButton.setTag(268435458, order);
            itemHolder.actionButton.setTag(268435457, actionType);
            itemHolder.actionButton.setTag(268435459, position);

            itemHolder.detailArea.setTag(268435458, order);
            // The detail area always gets code 4, so a tap on it reaches onDetail.
            itemHolder.detailArea.setTag(268435457, 4);
            itemHolder.detailArea.setTag(268435459, position);

            // Setting the shared listener here also replaces any anonymous listener that an
            // earlier return-list bind left on the same recycled views.
            itemHolder.actionButton.setOnClickListener(clickListener);
            itemHolder.detailArea.setOnClickListener(clickListener);
        } else {
            //退订单LIST
            OutOrderList.EnableReverseInfo orderBase = reverseList.get(position);

            // Return-list branch: the clicks are handled here, not through actionListener or the
            // tag scheme.
            final int productCount = orderBase.getProductCount();
            final boolean hasReverseOrder = orderBase.isHasReverseOrder();
            final long orderId = orderBase.getOrderId();
            final double totalPrice = orderBase.getTotalPrice();
            final String prompt = orderBase.getStatusDesc();
            final String statusValue = orderBase.getStatusValue();
            final int orderType = orderBase.getOrderType();

            itemHolder.reset();

            if (position == 0) {
                itemHolder.divider.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(prompt)) {
                itemHolder.promptText.setText(prompt);
                itemHolder.promptText.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(statusValue)) {
                itemHolder.statusValueText.setText(statusValue);
                itemHolder.statusValueText.setVisibility(View.VISIBLE);
            }

            // Product IDs come as a raw array; at most the first four get thumbnails.
            long[] products = orderBase.getProductList();
            if (products != null) {
                int productNum = products.length;
                final int maxLinageCount = 4;
                for (int i = 0; i < Math.min(productNum, maxLinageCount); i++) {
                    itemHolder.bindProductImage(i, products[i]);
                }
            }
            // Unlike the order branch, the label here is driven by productCount. Above 4 it
            // prefixes "..." to the same sum string; for example, 7 gives "..." plus the sum text
            // for 7.
            if (productCount > 0) {
                itemHolder.moreCountText.setVisibility(View.VISIBLE);
                if (productCount > 4) {
                    itemHolder.moreCountText.setText("..." + String.format(activity.getString(R.string.p_ol_sum_count), productCount));
                } else {
                    itemHolder.moreCountText.setText(String.format(activity.getString(R.string.p_ol_sum_count), productCount));
                }
            }
            setOrderTypeIcon(itemHolder, orderType);
            // Return rows show the reverse symbol tip with totalPrice instead of a due or paid
            // amount.
            itemHolder.priceTipText.setText(activity.getString(R.string.order_reverse_symbol));
            itemHolder.priceText.setText(String.format(activity.getString(R.string.order_price), totalPrice));
            itemHolder.priceText.setVisibility(View.VISIBLE);

            itemHolder.actionButton.setText(R.string.p_ol__refund_order);
            itemHolder.actionButton.setVisibility(View.VISIBLE);
            // A fresh listener on each bind captures this row's final orderId and hasReverseOrder.
            // It calls startReverseService when hasReverseOrder is true and startReverseFill
            // otherwise, both without a result code, then logs ClickReturnGoods.
            itemHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasReverseOrder) {
                        StartModules.startReverseService(activity, orderId, StartModules.REQUESTCODE_NORESULT);
                    } else {
                        StartModules.startReverseFill(activity, orderId, StartModules.REQUESTCODE_NORESULT);
                    }
                    Analytics.onEvent(activity, "ClickReturnGoods");
                }
            });

            // Opens the order detail directly through StartModules rather than through
            // actionListener.onDetail.
            itemHolder.detailArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartModules.startOrderDetail(activity, StartModules.REQUESTCODE_NORESULT, orderId);
                }
            });
        }
    }

    /**
     * Neither list is set yet, so the adapter reports zero items until a setter runs.
     */
    public OrderListAdapter(Activity activity, OrderActionListener actionListener) {
        this.activity = activity;
        this.actionListener = actionListener;
    }

    /**
     * Switches to order mode; a previously set reverseList is kept but ignored until
     * setReverseList runs again.
     */
    public void setOrderList(List<OutOrderList.OrderInfo> orderList) {
        this.orderList = orderList;
        this.showingOrders = true;
    }

    public void setReverseList(List<OutOrderList.EnableReverseInfo> reverseList) {
        this.reverseList = reverseList;
        this.showingOrders = false;
    }

    /**
     * A negative orderType leaves the container as reset() set it, hidden. An icon resource of -1
     * from OrderStatus also keeps it hidden.
     */
    private static void setOrderTypeIcon(OrderItemViewHolder itemHolder, final int orderType) {
        if (orderType >= 0) {
            int orderTypeIconRes = OrderStatus.getTypeIconRes(orderType);
            if (orderTypeIconRes != -1) {
                itemHolder.orderTypeIcon.setImageResource(orderTypeIconRes);
                itemHolder.orderTypeContainer.setVisibility(View.VISIBLE);
            } else {
                itemHolder.orderTypeContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the active list; a null list gives 0.
        int count = 0;
        if (showingOrders) {
            if (orderList != null) {
                count = orderList.size();
            }
        } else {
            if (reverseList != null) {
                count = reverseList.size();
            }
        }
        return count;
    }

    /**
     * Implemented by the host screen. The position passed to onConfirmReceipt is the adapter
     * position from the view tag, or -1 when the tag is missing.
     */
    public interface OrderActionListener {
        void onDetail(long orderId);

        void onCancel(long orderId);

        void onPay(OutOrderList.OrderInfo order);

        void onInvoiceApply(OutOrderList.OrderInfo order);

        void onConfirmReceipt(long orderId, int position);
    }

    /**
     * Caches the item's views once, so binding does no further findViewById lookups.
     */
    final class OrderItemViewHolder extends RecyclerView.ViewHolder {
        private View divider;
        private View detailArea;
        private TextView countText;
        private TextView priceText;
        private TextView actionButton;
        private TextView actionOpButton;
        private TextView promptText;
        private TextView statusValueText;
        private TextView moreCountText;
        private TextView priceTipText;
        private EatImageView productImage1;
        private EatImageView productImage2;
        private EatImageView productImage3;
        private EatImageView productImage4;
        private EatImageView orderTypeIcon;
        private View orderTypeContainer;

        public OrderItemViewHolder(View view) {
            super(view);
            detailArea = view.findViewById(R.id.ol_to_detail);
            divider = view.findViewById(R.id.ol_line);
            statusValueText = view.findViewById(R.id.ol_status_value);
            promptText = view.findViewById(R.id.ol_prompt_value);
            moreCountText = view.findViewById(R.id.ol_more_count);
            countText = view.findViewById(R.id.ol_count);
            priceText = view.findViewById(R.id.ol_price);
            actionButton = view.findViewById(R.id.ol_do_action);
            actionOpButton = view.findViewById(R.id.ol_do_action_op);
            priceTipText = view.findViewById(R.id.ol_price_tip);
            productImage1 = view.findViewById(R.id.ol_img_1);
            productImage2 = view.findViewById(R.id.ol_img_2);
            productImage3 = view.findViewById(R.id.ol_img_3);
            productImage4 = view.findViewById(R.id.ol_img_4);
            orderTypeIcon = view.findViewById(R.id.ol_ordertype);
            orderTypeContainer = view.findViewById(R.id.ol_ordertyp_fl);
        }

        /**
         * The prompt, price and images become INVISIBLE and keep their layout space. The other
         * views become GONE and collapse.
         */
        public void reset() {
            divider.setVisibility(View.GONE);
            statusValueText.setVisibility(View.GONE);
            promptText.setVisibility(View.INVISIBLE);
            moreCountText.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
            priceText.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.GONE);
            productImage1.setVisibility(View.INVISIBLE);
            productImage2.setVisibility(View.INVISIBLE);
            productImage3.setVisibility(View.INVISIBLE);
            productImage4.setVisibility(View.INVISIBLE);
            actionOpButton.setVisibility(View.GONE);
            orderTypeContainer.setVisibility(View.GONE);
        }

        /**
         * The index must be 0 to 3, or the array lookup throws; both callers stop at four. The
         * same placeholder is used while loading and on error.
         */
        public void bindProductImage(int index, long productId) {
            EatImageView[] images = {productImage1, productImage2, productImage3, productImage4};
            images[index].displayImageWithPlaceholderAndError(ProductImageHelper.getOrderListProductIconUrl(productId),
                    R.drawable.eat_no_pic_120_120,
                    R.drawable.eat_no_pic_120_120);
            images[index].setVisibility(View.VISIBLE);
        }
    }
}
