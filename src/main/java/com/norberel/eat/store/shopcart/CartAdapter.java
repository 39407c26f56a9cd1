/*
 * Renders a shopping cart as a RecyclerView list of mixed rows: promo headers, an invalid-goods
 * title, plain dividers and product rows. Each row's dataType in cartData.cartItemList is its view
 * type, and that type picks the layout and holder. Binding reads three pieces of adapter state:
 * editMode, selectedItems (matched by itemId) and updatedCounts, which overrides counts in edit
 * mode. Clicks are not handled here. Each clickable view stores its adapter position as a tag
 * keyed by its own id, and onClick and onLongClick read it back and pass the row's item to
 * OnItemActionListener, while checkbox taps go to OnCheckedListener. cartData must be assigned
 * before the list has rows.
 */
package com.norberel.eat.store.shopcart;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norberel.common.log.Logger;
import com.norberel.common.network.Message;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.image.ProductImageHelper;
import com.norberel.eat.global.net.MessageHelper;
import com.norberel.eat.store.cart.OrderStatusUtil;
import com.norberel.eat.store.domain.InUpdateCartNum;
import com.norberel.eat.store.domain.SCartListData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 购物车适配器
 */
public final class CartAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * 是否是编辑模式
     */
    private boolean editMode = false;
    /**
     * 编辑模式下选中的商品
     */
    List<SCartListData.SCartItem> selectedItems;
    /**
     * 正常字体颜色
     */
    private int normalTextColor;
    /**
     * 警告的字体颜色
     */
    private int warnTextColor;
    /**
     * 购物车数据
     */
    SCartListData cartData;
    /**
     * 编辑模式下修改过数量的商品
     */
    Map<Long, InUpdateCartNum.UpdateCartNumItem> updatedCounts;
    /**
     * 列表选择的checkbox的改变监听接口
     */
    OnCheckedListener checkListener;
    /**
     * 点击或者长按事件
     */
    OnItemActionListener itemActionListener;

    /**
     * The view type is tested against four predicates in a fixed order, and the first match
     * decides the layout. A type that matches none leaves holder as null.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (SCartListData.BaseSCartItem.isPromoItem(viewType)) {
            View view = inflater.inflate(R.layout.layout_scart_list_item_promo, parent, false);
            holder = new PromoHolder(view);
        } else if (SCartListData.BaseSCartItem.isInvalidTitleItem(viewType)) {
            View view = inflater.inflate(R.layout.layout_scart_list_item_title, parent, false);
            holder = new TitleHolder(view);
        } else if (SCartListData.BaseSCartItem.isNoPromoItem(viewType)) {
            View view = inflater.inflate(R.layout.layout_scart_list_item_line, parent, false);
            holder = new DividerHolder(view);
        } else if (SCartListData.BaseSCartItem.isCartItem(viewType)) {
            View view = inflater.inflate(R.layout.layout_scart_list_item, parent, false);
            holder = new CartItemHolder(view);
        }
        return holder;
    }

    /**
     * Fills the recycled holder for one row. Every branch sets each visibility it uses in both
     * directions, because a holder may arrive still showing another row's state.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder,
                                       int position) {
        BaseHolder baseHolder = (BaseHolder) holder;
        List<SCartListData.BaseSCartItem> items = cartData.cartItemList;
        SCartListData.BaseSCartItem item = items.get(position);
        //判断是否有装饰分割线
        if (!SCartListData.BaseSCartItem.isNoPromoItem(baseHolder.getItemViewType())) {
            // Only non-divider rows whose layout has both decor views get edge decoration. For a
            // five-row list, position 0 shows its top decor and position 4 shows its bottom decor,
            // and every other row hides both.
            int lastIndex = items.size() - 1;
            if (baseHolder.topDecor != null
                    && baseHolder.bottomDecor != null) {
                //第一项则显示第一个，最后一个则显示最后一个
                if (position == 0) {
                    baseHolder.topDecor.setVisibility(View.VISIBLE);
                } else {
                    baseHolder.topDecor.setVisibility(View.GONE);
                }
                if (position == lastIndex) {
                    baseHolder.bottomDecor.setVisibility(View.VISIBLE);
                } else {
                    baseHolder.bottomDecor.setVisibility(View.GONE);
                }
            }
        }
        if (SCartListData.BaseSCartItem.isPromoItem(baseHolder.getItemViewType())) {
            //活动条目
            final SCartListData.PromoInfo promoInfo = (SCartListData.PromoInfo) item;
            PromoHolder pHolder = (PromoHolder) baseHolder;
            ViewGroup promoItemsContainer = pHolder.promoItemsContainer;
            // A recycled promo holder still holds the step views from its last binding, so they
            // are cleared first. Without this, steps would pile up on every rebind.
            promoItemsContainer.removeAllViewsInLayout();
            List<SCartListData.PromoStep> promoSteps = promoInfo.multiStepTagList;
            if (promoSteps != null
                    && !promoSteps.isEmpty()) {
                for (int index = 0; index < promoSteps.size(); index++) {
                    SCartListData.PromoStep promoStep = promoSteps.get(index);
                    View promoItemView = View.inflate(promoItemsContainer.getContext(),
                            R.layout.layout_detail_promo_item,
                            null);
                    TextView itemTextView = promoItemView.findViewById(R.id.detail_promo_item_text);
                    itemTextView.setText(promoStep.tagName);
                    itemTextView.setSelected(promoStep.isChosen);
                    // When OrderStatusUtil.isStatus7To9 holds for the promo type, the trailing
                    // arrow drawable is removed. Otherwise the right-arrow selector is attached to
                    // every step.
                    if(OrderStatusUtil.isStatus7To9(promoInfo.promoType)){
                        //箭头消失
                        itemTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }else {
                        itemTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.scart_promo_arrowright_selector, 0);
                    }
                    promoItemsContainer.addView(promoItemView);
                }
            }
            // The whole promo row routes to the shared onClick. That method looks the tag up by
            // the view's own id, so the row root must carry the id scart_item_promostep_layout for
            // the position to be found.
            pHolder.itemView.setOnClickListener(this);
            pHolder.itemView.setTag(R.id.scart_item_promostep_layout, position);
        } else if (SCartListData.BaseSCartItem.isInvalidTitleItem(baseHolder.getItemViewType())) {
            //失效商品title
            TitleHolder tHolder = (TitleHolder) baseHolder;
            // The title row reuses the promo-tag views, set unselected and filled with fixed
            // invalid-goods strings. The arrow is made INVISIBLE rather than GONE so it still
            // takes up space.
            tHolder.promoTag.setSelected(false);
            tHolder.promoTag.setText(R.string.invalid);
            tHolder.promoTips.setText(R.string.loseproduct_list);
            //箭头不可见，占位
            tHolder.promoArrow.setVisibility(View.INVISIBLE);
        } else if (SCartListData.BaseSCartItem.isCartItem(baseHolder.getItemViewType())) {
            //购物车商品条目
            SCartListData.SCartItem scItem = (SCartListData.SCartItem) item;
            Context context = baseHolder.itemView.getContext();
            final CartItemHolder cartItemHolder = (CartItemHolder) baseHolder;
            cartItemHolder.nameText.setText(scItem.productName);
            //规格
            if (TextUtils.isEmpty(scItem.getSalesAttributeValue())) {
                cartItemHolder.specText.setText("");
            } else {
                cartItemHolder.specText.setText(context.getString(R.string.spec_str,
                        scItem.getSalesAttributeValue()));
            }
            // count is the quantity shown, and it also drives the enable rules for the minus and
            // plus buttons further down.
            int count = 0;
            if (editMode) {
                //编辑模式下按itemId判断是否选中，数量使用修改后的值
                boolean checked = false;
                // Selection is matched by itemId, not by object identity, so a selection gathered
                // from an earlier copy of the list still checks the right rows. A null or empty
                // selectedItems leaves every row unchecked.
                if (selectedItems != null
                        && !selectedItems.isEmpty()) {
                    Iterator<SCartListData.SCartItem> iterator = selectedItems.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().itemId == scItem.itemId) {
                            checked = true;
                            break;
                        }
                    }
                }
                cartItemHolder.checkBox.setChecked(checked);
                // In edit mode a pending count from updatedCounts replaces the server count.
                count = getDisplayCount(scItem);
                cartItemHolder.countText.setText(String.valueOf(count));
            } else {
                //展示原有数量
                count = scItem.count;
                // Outside edit mode the checkbox shows the item's own checked flag, and
                // selectedItems is ignored.
                cartItemHolder.checkBox.setChecked(scItem.isChecked());
                cartItemHolder.countText.setText(String.valueOf(count));
            }
            // A tap on the parent area does not toggle the checkbox, so the desired state is
            // reported as the opposite of the current one. Neither listener sets the box itself;
            // the shown state comes from selectedItems or isChecked on the next bind. The position
            // is read from the tag at click time, so a rebound holder reports its current row.
            cartItemHolder.checkboxParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key is the clicked view's id, which matches the
                    // scart_item_checkbox_parent tag set after these listeners.
                    final int position = (Integer) v.getTag(v.getId());
                    final CheckBox checkBox = cartItemHolder.checkBox;
                    Logger.info(getClass().getSimpleName(), " cartsAdapter onCheckedChanged, position "
                            + position + "," + checkBox.isChecked());
                    if (checkListener != null) {
                        // getCartItem returns null for a position at or beyond the list size, and
                        // that null is passed on as is.
                        SCartListData.SCartItem cartItem = (SCartListData.SCartItem) getCartItem(position);
                        checkListener.onCheckedChanged(position, cartItem, !checkBox.isChecked());
                    }
                }
            });
            // When the CheckBox itself is tapped, it has already toggled before this runs, so
            // isChecked() is already the new state and is reported directly.
            cartItemHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = (Integer) v.getTag(v.getId());
                    CheckBox checkBox = (CheckBox) v;
                    Logger.info(getClass().getSimpleName(), " cartsAdapter onCheckedChanged, position "
                            + position + "," + checkBox.isChecked());
                    if (checkListener != null) {
                        SCartListData.SCartItem cartItem = (SCartListData.SCartItem) getCartItem(position);
                        checkListener.onCheckedChanged(position, cartItem, checkBox.isChecked());
                    }
                }
            });
            //设置tag
            cartItemHolder.checkboxParent.setTag(R.id.scart_item_checkbox_parent, position);
            // Each tag key equals the view's own id, which is how the shared click handlers find
            // the position again.
            cartItemHolder.checkBox.setTag(R.id.scart_item_checkbox, position);
            //查询异常，包括失效等原因
            Message message = cartData.getExpMessage(String.valueOf(scItem.itemId));
            // There are three cases. A message with a non-cart error code marks the goods invalid.
            // A message with a cart error code keeps the row valid but shows a warning. No message
            // at all gives a normal row.
            if (message != null
                    && !CartCodes.isCartErrorCode(message.code)) {
                //失效商品
                cartItemHolder.itemView.setSelected(false);
                cartItemHolder.inventoryTips.setVisibility(View.GONE);
                // Invalid rows keep their checkbox in edit mode and hide the invalid tag. Outside
                // edit mode the checkbox turns INVISIBLE, so its space is kept, and the tag is
                // shown.
                cartItemHolder.checkboxParent.setVisibility(editMode ?
                        View.VISIBLE : View.INVISIBLE);
                cartItemHolder.invalidTag.setVisibility(editMode ?
                        View.GONE : View.VISIBLE);
                cartItemHolder.priceLayout.setVisibility(View.GONE);
                //底部按钮和提示组合
                cartItemHolder.bottomLayout.setVisibility(View.GONE);
                cartItemHolder.expInfoText.setVisibility(View.VISIBLE);
                cartItemHolder.expInfoText.setText(MessageHelper.convertMessage(message));
                cartItemHolder.promoPriceTip.setVisibility(View.GONE);
            } else {
                //有效商品
                cartItemHolder.itemView.setSelected(true);
                cartItemHolder.checkboxParent.setVisibility(View.VISIBLE);
                cartItemHolder.invalidTag.setVisibility(View.GONE);
                //数量大于1且有库存时才可减少
                cartItemHolder.subButton.setEnabled((count > 1)
                        && (scItem.salesInventory > 0));
                // Minus is enabled only when count is above 1 and stock is positive. Plus is
                // selected only while stock exceeds count and count is below 99. For example, with
                // stock 5, a count of 5 leaves plus unselected, and a count of 1 disables minus.
                // With stock 200, a count of 99 still leaves plus unselected.
                cartItemHolder.addButton.setSelected((scItem.salesInventory > count)
                        && (count < 99));
                cartItemHolder.countText.setEnabled(true);
                cartItemHolder.priceLayout.setVisibility(View.VISIBLE);
                cartItemHolder.bottomLayout.setVisibility(View.VISIBLE);
                cartItemHolder.expInfoText.setVisibility(View.GONE);
                // Reaching this branch means any message has a cart error code, so the else-if
                // always holds when message is non-null.
                if (message == null) {
                    cartItemHolder.countText.setTextColor(normalTextColor);
                    cartItemHolder.bottomTips.setVisibility(View.GONE);
                } else if (CartCodes.isCartErrorCode(message.code)) {
                    cartItemHolder.countText.setTextColor(warnTextColor);
                    cartItemHolder.bottomTips.setVisibility(View.VISIBLE);
                    cartItemHolder.bottomTips.setText(MessageHelper.convertMessage(message));
                }
                // The bargain price is the main price shown. The sale price only appears struck
                // through below.
                cartItemHolder.priceText.setText(context.getString(R.string.yuan_symbol, scItem.getBargainPrice()));
                //显示划线原价
                if (scItem.promoType != null
                        && OrderStatusUtil.isStatus10(scItem.promoType)) {
                    // The strike-through sale price appears only for a non-null promoType that
                    // passes isStatus10. setFlags replaces all paint flags with strike-through
                    // plus anti-alias.
                    cartItemHolder.originalPriceText.setVisibility(View.VISIBLE);
                    cartItemHolder.originalPriceText.setText(context.getString(R.string.yuan_symbol, scItem.getSalePrice()));
                    cartItemHolder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                } else {
                    cartItemHolder.originalPriceText.setVisibility(View.GONE);
                }
                // Shows productPromoTagName when the product has its own promotion.
                if (scItem.isProductPromo) {
                    cartItemHolder.promoPriceTip.setVisibility(View.VISIBLE);
                    cartItemHolder.promoPriceTip.setText(scItem.productPromoTagName);
                } else {
                    cartItemHolder.promoPriceTip.setVisibility(View.GONE);
                }

                // The low-stock hint is shown only for valid rows; the invalid branch always hides
                // it.
                if (scItem.isLowInventory) {
                    cartItemHolder.inventoryTips.setVisibility(View.VISIBLE);
                } else {
                    cartItemHolder.inventoryTips.setVisibility(View.GONE);
                }
            }
            //按钮事件
            cartItemHolder.subButton.setOnClickListener(this);
            // All these views share this adapter's onClick and onLongClick. The listener tells the
            // actions apart by the View it receives, and the row by the position tag set below.
            // The item root takes long clicks only.
            cartItemHolder.addButton.setOnClickListener(this);
            cartItemHolder.countText.setOnClickListener(this);
            cartItemHolder.productImage.setOnClickListener(this);
            cartItemHolder.nameText.setOnClickListener(this);
            cartItemHolder.specText.setOnClickListener(this);
            cartItemHolder.priceLayout.setOnClickListener(this);
            cartItemHolder.itemView.setOnLongClickListener(this);
            cartItemHolder.productImage.setOnLongClickListener(this);
            cartItemHolder.nameText.setOnLongClickListener(this);
            cartItemHolder.specText.setOnLongClickListener(this);
            cartItemHolder.priceLayout.setOnLongClickListener(this);
            //设置标记
            cartItemHolder.subButton.setTag(R.id.scart_item_sub, position);
            // Each key again matches the view's own id. The item root uses scart_item_layout, so
            // that must be its id for the long-click lookup to work.
            cartItemHolder.addButton.setTag(R.id.scart_item_add, position);
            cartItemHolder.countText.setTag(R.id.scart_item_count, position);
            cartItemHolder.itemView.setTag(R.id.scart_item_layout, position);
            cartItemHolder.productImage.setTag(R.id.scart_item_image, position);
            cartItemHolder.nameText.setTag(R.id.scart_item_name, position);
            cartItemHolder.specText.setTag(R.id.scart_item_spec, position);
            cartItemHolder.priceLayout.setTag(R.id.scart_item_price_layout, position);
            //设置图片
            String imageUrl = ProductImageHelper.getCartProductIconUrl(scItem.productId);
            // The same default cart icon serves as both the loading placeholder and the error
            // image.
            cartItemHolder.productImage.displayImageWithPlaceholderAndError(imageUrl,
                    R.drawable.icon_default_scart,
                    R.drawable.icon_default_scart);
            Logger.info("SCartAdapter", " imageUrl " + imageUrl);
        }
    }

    /**
     * Both colors are resolved once here and reused on every bind: one for normal counts and one
     * for counts under a cart error.
     */
    public CartAdapter(Context context) {
        normalTextColor = context.getResources().getColor(R.color.color_333333);
        warnTextColor = context.getResources().getColor(R.color.color_d42a1d);
    }

    /**
     * A row's dataType doubles as its view type. cartData is not null-checked here, so it must be
     * set before the list has any rows.
     */
    @Override
    public final int getItemViewType(int position) {
        List<SCartListData.BaseSCartItem> cartItemList = cartData.cartItemList;
        return cartItemList.get(position).dataType;
    }

    /**
     * The result is the pending edit for the item if there is one, otherwise the item's own count.
     * For example, with count 2 and updatedCounts mapping that itemId to 5, the result is 5. With
     * no entry, the result is 2. The long itemId is boxed to match the Long map keys.
     */
    public final int getDisplayCount(SCartListData.SCartItem item) {
        int count = item.count;
        if (updatedCounts != null
                && !updatedCounts.isEmpty()) {
            InUpdateCartNum.UpdateCartNumItem updateItem = updatedCounts.get(item.itemId);
            if (updateItem != null) {
                count = updateItem.count;
            }
        }
        return count;
    }


    @Override
    public final int getItemCount() {
        // The count is 0 when cartData, its list or the list contents are absent. The RecyclerView
        // then binds no rows, and the unchecked lookups are not reached.
        return cartData != null
                && cartData.cartItemList != null
                && !cartData.cartItemList.isEmpty() ? cartData.cartItemList.size() : 0;
    }

    /**
     * Returns null instead of throwing when the data is missing or the position is at or past the
     * list size.
     */
    public final SCartListData.BaseSCartItem getCartItem(int position) {
        SCartListData.BaseSCartItem baseSCartItem = null;
        if (cartData != null
                && cartData.cartItemList != null
                && !cartData.cartItemList.isEmpty()
                && position < cartData.cartItemList.size()) {
            baseSCartItem = cartData.cartItemList.get(position);

        }
        return baseSCartItem;
    }

    /**
     * Leaving edit mode discards the selection, but updatedCounts is kept. Entering edit mode
     * keeps any existing selection. Every row is rebound either way.
     */
    public final void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            if (selectedItems != null) {
                selectedItems.clear();
            }
            selectedItems = null;
        }
        notifyDataSetChanged();
    }

    /**
     * 全选
     */
    public final void selectAll(boolean hasSelected) {
        // Selecting rebuilds the list from every row whose isCartItem() is true, including rows
        // that carry an expiry message. Clearing sets it to null, which binding treats as nothing
        // selected.
        if (hasSelected) {
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
            } else {
                selectedItems.clear();
            }
            List<SCartListData.BaseSCartItem> cartItemList = cartData.cartItemList;
            int count = cartItemList.size();
            for (int index = 0; index < count; index++) {
                SCartListData.BaseSCartItem cartItem = cartItemList.get(index);
                if (cartItem.isCartItem()) {
                    selectedItems.add((SCartListData.SCartItem) cartItem);
                }
            }
        } else {
            selectedItems = null;
        }
        notifyDataSetChanged();
    }

    /**
     * 更新私有数据
     */
    public final void updateItemCount(long itemId,
                                      int count) {
        // The map is created lazily. A second update for the same itemId replaces the first, so
        // only the latest count is kept.
        if (updatedCounts == null) {
            updatedCounts = new HashMap<>();
        }
        updatedCounts.put(itemId, new InUpdateCartNum.UpdateCartNumItem(itemId, count));
        notifyDataSetChanged();
    }

    @Override
    public final void onClick(View v) {
        // Shared by promo rows and product subviews. The position tag is looked up under the
        // clicked view's own id, so only views tagged that way can reach this handler.
        int position = (Integer) v.getTag(v.getId());
        Logger.info(getClass().getSimpleName(), " cartsAdapter onClick, position "
                + position);
        if (itemActionListener != null) {
            SCartListData.BaseSCartItem item = getCartItem(position);
            itemActionListener.onItemClick(position, item, v);
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        int position = (Integer) v.getTag(v.getId());
        Logger.info(getClass().getSimpleName(), " cartsAdapter onLongClick, position "
                + position);
        if (itemActionListener != null) {
            SCartListData.BaseSCartItem item = getCartItem(position);
            itemActionListener.onItemLongClick(item);
        }
        // Returning true consumes the long press, so Android does not also fire a click for the
        // same touch.
        return true;
    }

    /**
     * Callbacks for clicks on item subviews and promo rows, and for long presses on product rows.
     * Only the long-press callback omits the position and view.
     */
    public interface OnItemActionListener {
        void onItemClick(int position, SCartListData.BaseSCartItem item, View view);

        void onItemLongClick(SCartListData.BaseSCartItem item);
    }

    /**
     * Receives the requested checked state, not a confirmed one. The adapter does not change
     * selectedItems itself when this fires.
     */
    public interface OnCheckedListener {
        void onCheckedChanged(int position, SCartListData.SCartItem item, boolean isChecked);

    }

    /**
     * Looks up the optional top and bottom decor views. Either may be null when the inflated
     * layout does not contain it, which is why binding checks both before use.
     */
    public static class BaseHolder extends RecyclerView.ViewHolder {
        public View topDecor;
        public View bottomDecor;

        public BaseHolder(View itemView) {
            super(itemView);
            topDecor = itemView.findViewById(R.id.scart_item_decor_top);
            bottomDecor = itemView.findViewById(R.id.scart_item_decor_bottom);

        }
    }

    /**
     *  分割线
     */
    public static final class DividerHolder extends BaseHolder {
        /**
         * Holds no views of its own; binding skips decor handling for this row type entirely.
         */
        public DividerHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Views for the invalid-goods title row, which reuses the promo tag, tips and arrow ids.
     */
    public static final class TitleHolder extends BaseHolder {
        public TextView promoTag;
        public TextView promoTips;
        public View promoArrow;

        public TitleHolder(View itemView) {
            super(itemView);
            promoTag = itemView.findViewById(R.id.scart_item_promotag);
            promoTips = itemView.findViewById(R.id.scart_item_promotips);
            promoArrow = itemView.findViewById(R.id.scart_item_promoarrow);
        }
    }

    /**
     * 优惠活动最上层标题
     */
    public static final class PromoHolder extends BaseHolder {
        /**
         * 阶梯活动文字
         */
        public ViewGroup promoItemsContainer;

        /**
         * Holds the container that binding refills with one inflated step view per PromoStep.
         */
        public PromoHolder(View itemView) {
            super(itemView);
            promoItemsContainer = itemView.findViewById(R.id.scart_item_promo_items);
        }
    }

    /**
     * 购物车物品
     */
    public static final class CartItemHolder extends BaseHolder {
        /**
         * Views for a product row; every one is looked up once in the constructor, and several are
         * switched between VISIBLE, INVISIBLE and GONE per bind.
         */
        public View checkboxParent;
        public CheckBox checkBox;
        public View invalidTag;
        public EatImageView productImage;
        /**
         * 库存不足提询
         */
        public View inventoryTips;
        public TextView nameText;
        public TextView specText;
        public View priceLayout;
        /**
         * 存在商品优惠活动，主动提示
         */
        public TextView promoPriceTip;
        public TextView priceText;
        public TextView originalPriceText;
        /**
         * 失效
         */
        public TextView expInfoText;
        /**
         * 选择框、减按钮，数量加减按钮以及增按钮
         */
        public View bottomLayout;
        public View subButton;
        public TextView countText;
        public View addButton;
        /**
         * 底部提示消息
         */
        public TextView bottomTips;

        /**
         * Binding uses all of these views without null checks, so the product row layout must
         * contain every id looked up here.
         */
        public CartItemHolder(View itemView) {
            super(itemView);
            checkboxParent = itemView.findViewById(R.id.scart_item_checkbox_parent);
            checkBox = itemView.findViewById(R.id.scart_item_checkbox);
            invalidTag = itemView.findViewById(R.id.scart_item_invalidtag);
            productImage = itemView.findViewById(R.id.scart_item_image);
            inventoryTips = itemView.findViewById(R.id.scart_item_inventorytips);
            nameText = itemView.findViewById(R.id.scart_item_name);
            specText = itemView.findViewById(R.id.scart_item_spec);
            priceLayout = itemView.findViewById(R.id.scart_item_price_layout);
            promoPriceTip = itemView.findViewById(R.id.scart_item_promoprice_tip);
            priceText = itemView.findViewById(R.id.scart_item_price);
            originalPriceText = itemView.findViewById(R.id.scart_item_originalprice);
            expInfoText = itemView.findViewById(R.id.scart_item_expinfo);
            bottomLayout = itemView.findViewById(R.id.scart_item_bottomlayout);
            subButton = itemView.findViewById(R.id.scart_item_sub);
            countText = itemView.findViewById(R.id.scart_item_count);
            addButton = itemView.findViewById(R.id.scart_item_add);
            bottomTips = itemView.findViewById(R.id.scart_item_bottom_tips);
        }
    }
}
