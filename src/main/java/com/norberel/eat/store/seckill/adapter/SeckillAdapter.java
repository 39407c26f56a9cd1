/*
 * Shows one flash-sale tab's products in a RecyclerView list, with a product row for each item and
 * a "no more" footer row for any item flagged as a footer. The owner sets the public `tab` field
 * before binding or calling refreshRemindState, because both read it without a null check. Binding
 * styles each row and its action button from the tab's state (started, upcoming or other) and from
 * the item's sold-out and remind flags. For an upcoming tab, the button toggles a reminder through
 * the presenter. On success the flags are reloaded from RemindDao and the whole list is redrawn.
 */
package com.norberel.eat.store.seckill.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.log.Logger;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.common.util.UiUtils;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.remind.RemindDao;
import com.norberel.eat.global.remind.RemindParams;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.store.domain.OutSeckillData;
import com.norberel.eat.store.domain.OutSeckillData.ItemModel;
import com.norberel.eat.store.domain.OutSeckillData.TabModel;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.eat.store.seckill.contract.SeckillContract;
import com.norberel.eat.store.seckill.util.StrikeTextUtil;

import java.util.List;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder tells the two row kinds apart with
 * instanceof checks on the holder.
 */
public final class SeckillAdapter extends RecyclerView.Adapter {
    Context mContext;
    /**
     * Shared with the caller rather than copied. refreshRemindState changes the remind flag on
     * these same objects in place.
     */
    private List<ItemModel> items;
    /**
     * Read at bind time and again at click time, so a tab swapped after binding changes what an
     * already drawn button does when tapped.
     */
    public TabModel tab;
    SeckillContract.SeckillPresenterContract remindService;
    /**
     * Attached to every product row's root view. It can find the row's item through the tag stored
     * under R.id.sk_item_layout.
     */
    public View.OnClickListener itemClickListener;

    public SeckillAdapter(Context context, SeckillContract.SeckillPresenterContract remindService, List<ItemModel> items) {
        mContext = context;
        this.remindService = remindService;
        this.items = items;
    }

    /**
     * Only an upcoming tab reads reminders. Any other tab skips straight to the full redraw.
     */
    public void refreshRemindState() {
        if (tab.isWill()) {
            long storeId = StoreSelection.getInstance().storeId;
            long skId = tab.getSkId();
            Logger.i("RemindHelper",
                    "getRemindsByStoreAndActivity: storeId = " + storeId + ", activityId = " + skId);
            String[] selectionArgs = {String.valueOf(storeId), String.valueOf(skId)};
            // Loads every reminder stored for the selected store and this tab's activity id,
            // matching the two placeholders in order.
            List<RemindParams> remindParams = RemindDao.getInstance().getAllReminds("store_id = ? and activity_id = ?", selectionArgs);
            for (ItemModel item : items) {
                long productId = item.getProductId();
                // Clears the flag first so a reminder deleted since the last refresh no longer
                // shows. Then any stored reminder with the same product id sets it again, and
                // duplicates just set it twice.
                item.setRemind(false);
                for (RemindParams params : remindParams) {
                    if (params != null && productId == params.getProductId()) {
                        item.setRemind(true);
                    }
                }
            }
        }

        // Runs in both cases, so callers can use this as a plain redraw for non-upcoming tabs.
        notifyDataSetChanged();
    }


    /**
     * Type 2 marks a footer and type 1 a product row. onCreateViewHolder treats every type other
     * than 1 as a footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).isFooter()) {
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_seckill_sk_item, parent, false);
            holder = new ItemHolder(view, mContext);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_seckill_footer, parent, false);
            holder = new FooterHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            final ItemModel item = items.get(position);
            TabModel tab = this.tab;

            itemHolder.item = item;
            itemHolder.tab = tab;

            // Holders are recycled, so every optional view is hidden here and only the branches
            // below show what this item needs. Without this reset, a row could keep another item's
            // progress bar or strike-through price.
            itemHolder.setSoldoutVisible(false);
            itemHolder.originPriceView.setVisibility(View.GONE);
            itemHolder.countDescView.setVisibility(View.GONE);
            itemHolder.progressBar.setVisibility(View.GONE);
            itemHolder.progressText.setVisibility(View.GONE);
            itemHolder.lastCountView.setVisibility(View.GONE);
            itemHolder.subtitleView.setVisibility(View.GONE);

            String title = item.getProductTitle();
            itemHolder.titleView.setText(title);
            String subtitle = item.getProductSubtitle();
            if (!TextUtils.isEmpty(subtitle)) {
                itemHolder.subtitleView.setText(subtitle);
                itemHolder.subtitleView.setVisibility(View.VISIBLE);
            }
            String imageUrl = item.getImageUrl();
            itemHolder.image.displayImageWithPlaceholderAndError(imageUrl, R.drawable.eat_no_pic_120_120, R.drawable.eat_no_pic_120_120);
            String price = item.getPrice();
            String actionText = itemHolder.resources.getString(R.string.sk_go);
            int actionTextColor = itemHolder.resources.getColor(R.color.color_ffffff);

            int btnBg;
            // When the item is not sold out, the regular price moves to the struck-through view
            // and the main price becomes the flash-sale price. A sold-out item shows its regular
            // price, unstruck, in the main view.
            if (!item.isSoldout()) {
                if (!TextUtils.isEmpty(price)) {
                    String priceWithUnit = String.format(itemHolder.priceFormat, price);
                    // 原价加删除线
                    StrikeTextUtil.setStrikeText(itemHolder.originPriceView, priceWithUnit);
                    itemHolder.originPriceView.setVisibility(View.VISIBLE);
                }
                price = item.getSkPrice();
            }
            // Formats with whatever price holds. If the sale price is empty or null, String.format
            // still fills the placeholder.
            String priceWithUnit = String.format(itemHolder.priceFormat, price);
            itemHolder.priceView.setText(priceWithUnit);

            itemHolder.setSoldoutVisible(item.isSoldout());

            // Every branch below assigns btnBg. The text and colour keep the "go" label on white
            // unless a branch replaces them.
            if (itemHolder.tab.isStart()) {
                if (!item.isSoldout()) {
                    int inventory = item.getSaleCount();
                    btnBg = R.drawable.round_rect_bgff5235_radius2p5;

                    if (item.isWillSoldout()) {
                        // 显示进度条
                        if (item.isShowPrg()) {
                            double percent = item.getProgressNum();
                            int percentInt = (int) percent;
                            // The bar never shows less than 22 percent, though the label still
                            // prints the real value. For example, 10.7 percent becomes 10, the bar
                            // draws at 22, and the label reads 10.
                            itemHolder.progressBar.setProgress(Math.max(percentInt, 22));
                            itemHolder.progressBar.setVisibility(View.VISIBLE);

                            // Sizes the label to cover exactly the filled part of the 86dp bar. At
                            // 2x density the bar is 172px, so 22 percent gives 22 * 172 / 100 =
                            // 37px after integer division.
                            int measuredWidth = Math.max(percentInt, 22) * itemHolder.progressWidth / 100;
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemHolder.progressText.getLayoutParams();
                            // Creates layout params only if the label has none yet. The new params
                            // use the 12dp height cached in the holder.
                            if (layoutParams == null) {
                                layoutParams = new RelativeLayout.LayoutParams(measuredWidth, itemHolder.progressHeight);
                            } else {
                                layoutParams.width = measuredWidth;
                            }
                            itemHolder.progressText.setGravity(Gravity.CENTER);
                            itemHolder.progressText.setLayoutParams(layoutParams);
                            itemHolder.progressText.requestLayout();
                            itemHolder.progressText.setText(String.format(itemHolder.percentFormat, percentInt));
                            itemHolder.progressText.setVisibility(View.VISIBLE);
                        }
                        // Shown for any item about to sell out, even when its progress bar is
                        // hidden.
                        String countStr = String.format(itemHolder.lastCountFormat, inventory);
                        itemHolder.lastCountView.setText(countStr);
                        itemHolder.lastCountView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A sold-out item in a started tab gets an outlined button with the scan label
                    // instead of the filled "go" button.
                    actionText = itemHolder.resources.getString(R.string.sk_scan);
                    actionTextColor = itemHolder.resources.getColor(R.color.color_ff5235);
                    btnBg = R.drawable.round_rect_bgffffff_lineff5253_radius2p5;
                }
            } else if (itemHolder.tab.isWill()) {
                // An upcoming tab shows the per-item limit and a remind button. The button changes
                // to its cancel style when this item already has a reminder.
                btnBg = R.drawable.round_rect_bgfec107_radius2p5;
                int limitCount = item.getTotalCount();
                String countStr = String.format(itemHolder.limitCountFormat, limitCount);
                itemHolder.countDescView.setText(countStr);
                itemHolder.countDescView.setVisibility(View.VISIBLE);

                actionText = itemHolder.resources.getString(R.string.sk_remind);
                actionTextColor = itemHolder.resources.getColor(R.color.color_ffffff);

                boolean remind = item.isRemind();
                if (remind) {
                    actionText = itemHolder.resources.getString(R.string.sk_cancel_remind);
                    actionTextColor = itemHolder.resources.getColor(R.color.color_ff9400);
                    btnBg = R.drawable.round_rect_bgffffff_lineff9a0c_radius2p5;
                }
            } else {
                btnBg = R.drawable.round_rect_bgff5235_radius2p5;
            }

            itemHolder.actionButton.setText(actionText);
            itemHolder.actionButton.setTextColor(actionTextColor);
            itemHolder.actionButton.setBackgroundResource(btnBg);

            itemHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab is read again here, at click time, instead of using the value copied
                    // during binding.
                    if (item != null && SeckillAdapter.this.tab != null) {
                        String actionType = "";
                        if (SeckillAdapter.this.tab.isStart()) {
                            ProductDetailParams params = new ProductDetailParams();
                            params.storeId = StoreSelection.getInstance().storeId;
                            params.productId = item.getProductId();

                            // The adapter's context must be an Activity, or this cast fails when a
                            // started tab's button is pressed.
                            StoreNavigator.openProductDetail((Activity) mContext, params, StartModules.REQUESTCODE_NORESULT);
                            actionType = "MiaoGetNow";
                        } else {
                            // Passes the current state to the presenter. 1 means a reminder exists
                            // and is being cancelled, 0 means a new one is being set.
                            int subscribe = 0;
                            boolean remind = item.isRemind();
                            if (remind) {
                                subscribe = 1;
                            }

                            // A new reminder inside the last five minutes only shows a toast and
                            // never reaches the presenter. Cancelling an existing reminder still
                            // goes through.
                            if (SeckillAdapter.this.tab.isIn5Minutes() && !item.isRemind()) {
                                ToastUtils.showToast(mContext, R.string.sk_sub_ts_in);
                                actionType = "MiaoRemindMe";
                            } else {
                                remindService.toggleRemind(item, subscribe, new SeckillContract.RemindCallback() {
                                    @Override
                                    public void onRemindResult(Status status) {
                                        if (!item.isRemind()) {
                                            ToastUtils.showToast(mContext, R.string.sk_sub_ts);
                                        }

                                        if (status.isSuccess()) {
                                            // Only a successful result reloads the flags from
                                            // RemindDao. A failure leaves the rows as they were,
                                            // apart from the toast above.
                                            refreshRemindState();
                                        }
                                    }
                                });
                                actionType = "MiaoRemindMe";
                            }

                        }
                        // Every path through the branches above sets actionType to one of the two
                        // event names before it is logged with the product title.
                        Analytics.onEventWithKeyValue(mContext, actionType, "", "Product", item.getProductTitle());
                    }
                }
            });

            // Lets the shared itemClickListener find which item was tapped, since one listener
            // instance serves all rows.
            itemHolder.itemView.setTag(R.id.sk_item_layout, item);
            itemHolder.itemView.setOnClickListener(itemClickListener);
        } else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            footerHolder.tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up views, format strings and pixel sizes once per inflated row. Rebinding therefore
     * doesn't repeat the lookups.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        public EatImageView image;
        public ImageView soldoutImage;
        public TextView titleView, subtitleView, priceView,
                originPriceView, countDescView, progressText, lastCountView,
                actionButton;
        public ProgressBar progressBar;
        public String priceFormat, limitCountFormat, lastCountFormat, percentFormat;
        public Resources resources;
        public Context context;
        public int progressWidth;
        public int progressHeight;
        public OutSeckillData.TabModel tab;
        public OutSeckillData.ItemModel item;

        public ItemHolder(View view, Context context) {
            super(view);

            this.context = context;
            image = view.findViewById(R.id.sk_img);
            soldoutImage = view.findViewById(R.id.sk_img_soldout);
            titleView = view.findViewById(R.id.sk_title);
            subtitleView = (TextView) view.findViewById(R.id.sk_sub_title);
            priceView = (TextView) view.findViewById(R.id.sk_price);
            originPriceView = (TextView) view.findViewById(R.id.sk_origin_price);
            countDescView = (TextView) view.findViewById(R.id.sk_count_desc);
            progressBar = view.findViewById(R.id.sk_prg);
            progressText = (TextView) view.findViewById(R.id.sk_prg_txt);
            lastCountView = (TextView) view.findViewById(R.id.sk_last_count);
            actionButton = (TextView) view.findViewById(R.id.sk_do);

            // Converted to pixels once so the progress label width in onBindViewHolder can be
            // worked out with plain integer math.
            progressWidth = UiUtils.dpToPx(view.getContext(), 86.0F);
            progressHeight = UiUtils.dpToPx(view.getContext(), 12.0F);

            resources = view.getResources();
            lastCountFormat = resources.getString(R.string.sk_last_count);
            limitCountFormat = resources.getString(R.string.sk_limit_count);
            priceFormat = resources.getString(R.string.rf_price_ft);
            percentFormat = resources.getString(R.string.sk_percent);
        }

        /**
         * INVISIBLE rather than GONE keeps the overlay's space in the layout, so the row does not
         * shift when the sold-out state changes.
         */
        public void setSoldoutVisible(boolean on) {
            soldoutImage.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public static final class FooterHolder extends RecyclerView.ViewHolder {

        TextView tipView;

        /**
         * The footer text is fixed at creation. Binding only makes the tip visible.
         */
        public FooterHolder(View itemView) {
            super(itemView);
            tipView = itemView.findViewById(R.id.footer_tip_tv);
            tipView.setText(itemView.getContext().getString(R.string.home_nomore));
        }
    }
}
