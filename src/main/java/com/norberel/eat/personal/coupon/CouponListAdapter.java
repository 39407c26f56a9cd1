/*
 * Renders coupon records in a RecyclerView, using each record's couponDataType as its view type: 2
 * becomes a header row, and any other value becomes a coupon card, with 3 drawn as unusable.
 * setCouponStatus stores the shown tab and, for unused coupons, rearranges in place the list given
 * to the constructor, so the caller's list changes too. Binding first resets every optional view
 * of a recycled card. It then styles the card by status, colors it by coupon type and fills labels
 * from cached format strings. It also attaches listeners that expand the description or navigate
 * to where the coupon can be used.
 */
package com.norberel.eat.personal.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.common.analytics.Analytics;
import com.norberel.eat.R;
import com.norberel.eat.entry.EntryUtil;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.domain.OutCouponList;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.params.StoreNavigator;

import java.util.ArrayList;
import java.util.List;

public class CouponListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Identity sentinels stored as the arrow view's tag. The click handler compares tags with ==,
     * so any tag other than TAG_EXPANDED counts as collapsed.
     */
    public static final Object TAG_COLLAPSED = new Object();
    /**
     * Shared with the constructor's caller. arrangeItems clears and refills this same list rather
     * than replacing it, and getItemCount treats null as empty.
     */
    List<OutCouponList.CouponItem> couponItems;
    private Context mContext;
    // 1: unused, 2: used, 3: expired
    private int couponStatus;
    public static final Object TAG_EXPANDED = new Object();
    private boolean useActionEnabled = false;
    /**
     * These format strings are read from resources on first use and kept for later bindings; an
     * empty cached value is fetched again.
     */
    private String expiryDateFormat;
    private String qualificationFullFormat;
    private String qualificationFullCountFormat;

    public CouponListAdapter(Context context, List<OutCouponList.CouponItem> couponItems) {
        this.mContext = context;
        this.couponItems = couponItems;
    }

    @Override
    public int getItemViewType(int position) {
        // In this class only arrangeItems assigns couponDataType, and only for status 1, so items
        // shown under other statuses keep the value they arrived with.
        return couponItems.get(position).couponDataType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // view type 2 is the header above the mismatched coupons
        if (viewType == 2) {
            View contentView = inflater.inflate(R.layout.view_coupon_mismatch_header, parent, false);
            viewHolder = new CouponHeaderHolder(contentView);
        } else {
            View contentView = inflater.inflate(R.layout.view_coupon_list_item, parent, false);
            viewHolder = new CouponItemHolder(contentView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OutCouponList.CouponItem item = couponItems.get(position);
        // applyActiveStyle reads this flag to decide whether to show the use button, so it must be
        // set before bindCouponItem runs; header holders skip it.
        if (holder instanceof CouponItemHolder) {
            ((CouponItemHolder) holder).useActionEnabled = true;
        }
        bindCouponItem(item, holder, position);
    }

    /**
     * For a card, the coupon's fields are copied into locals that the click listeners close over.
     * Listeners are attached again on every bind, so each acts on the coupon bound most recently.
     */
    protected final void bindCouponItem(final OutCouponList.CouponItem couponItem, final RecyclerView.ViewHolder viewHolder, int position) {
        int itemViewType = viewHolder.getItemViewType();
        // holders of the order-fill coupon list are always bound as normal coupons
        if (viewHolder instanceof com.norberel.eat.store.orderfill.coupon.CouponListAdapter.CouponHolder) {
            itemViewType = 1;
        }
        if (itemViewType == 2) {
            // Since arrangeItems puts normal coupons first, the header sits at position 0, and
            // shows its divider, only when there are no normal coupons.
            if (position == 0) {
                ((CouponHeaderHolder) viewHolder).lineView.setVisibility(View.VISIBLE);
            }
        } else {
            // Every non-header row is cast here, including order-fill holders forced to type 1, so
            // those holders must be CouponItemHolder instances.
            final CouponItemHolder holder = (CouponItemHolder) viewHolder;
            final int qualificationType = couponItem.getQualificationType();
            int benefitType = couponItem.getBenefitType();
            final int couponType = couponItem.getType();
            int expireFlag = couponItem.getExpireFlag();
            final String qualificationValue = couponItem.getQualificationValue();
            String couponIntroduce = couponItem.getCouponIntroduce();
            String benefitValue = couponItem.getBenefitValue();
            String activityName = couponItem.getActivityName();
            String couponName = couponItem.getCouponName();
            String startDate = couponItem.getStartDate();
            String endDate = couponItem.getEndDate();
            String mismatchValue = couponItem.getMismatchValue();
            final long activityId = couponItem.getActivityId();
            // Cards are recycled, so every optional element is hidden and the description
            // collapsed first. The branches below turn on only what this coupon needs, so nothing
            // from a previously bound coupon stays visible.
            holder.qualificationText.setVisibility(View.GONE);
            holder.expiryDateText.setVisibility(View.INVISIBLE);
            holder.introduceArrowText.setVisibility(View.INVISIBLE);
            holder.introduceContentText.setVisibility(View.GONE);
            holder.expireImage.setVisibility(View.GONE);
            holder.cannotIntroduceText.setVisibility(View.GONE);
            holder.typeTagText.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.introduceArrowText.setVisibility(View.GONE);
            holder.introduceArrowText.setTag(TAG_COLLAPSED);
            holder.introduceArrowText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.coupon_arrow_down, 0);
            holder.lineView.setVisibility(View.GONE);
            holder.useActionView.setVisibility(View.GONE);

            // In the unused tab, a mismatched coupon (type 3) gets the grayed style plus its
            // cannot-use note. Other unused coupons get the active style and, when expireFlag is
            // 1, a soon-to-expire badge. The used and expired tabs are grayed with a matching
            // badge, and any other status applies no style.
            if (couponStatus == 1) {
                // view type 3 is a coupon that cannot be used for the current order
                if (itemViewType == 3) {
                    holder.applyExpiredStyle();
                    holder.cannotIntroduceText.setVisibility(View.VISIBLE);
                } else {
                    holder.applyActiveStyle();
                    if (expireFlag == 1) {
                        holder.expireImage.setImageResource(R.drawable.coupon_soon_expiry);
                        holder.expireImage.setVisibility(View.VISIBLE);
                    }
                }
            } else if (couponStatus == 2 || couponStatus == 3) {
                holder.applyExpiredStyle();
                if (couponStatus == 3) {
                    holder.expireImage.setImageResource(R.drawable.coupon_expiry);
                    holder.expireImage.setVisibility(View.VISIBLE);
                } else {
                    holder.expireImage.setImageResource(R.drawable.coupon_used);
                    holder.expireImage.setVisibility(View.VISIBLE);
                }
            }

            // coupon type 3: freight, 2: money, 1: goods
            if (couponStatus == 1 && itemViewType == 1) {
                if (couponType == 3) {
                    holder.benefitValueLayout.setBackgroundResource(R.drawable.coupon_express_blod);
                    holder.setTint(holder.expressTintColor);
                    holder.introduceContentText.setBackgroundResource(R.drawable.round_rect_bgccd2dc_bottom);
                } else if (couponType == 2) {
                    holder.benefitValueLayout.setBackgroundResource(R.drawable.coupon_money_blod);
                    holder.introduceContentText.setBackgroundResource(R.drawable.round_rect_bgf1e4af_bottom);
                    holder.setTint(holder.moneyTintColor);
                } else if (couponType == 1) {
                    holder.benefitValueLayout.setBackgroundResource(R.drawable.coupon_fish_blod);
                    holder.introduceContentText.setBackgroundResource(R.drawable.round_rect_bgd3cad9_bottom);
                    holder.setTint(holder.fishTintColor);
                }
            } else {
                if (couponType == 3) {
                    holder.benefitValueLayout.setBackgroundResource(R.drawable.coupon_express_gray);
                } else if (couponType == 2) {
                    holder.benefitValueLayout.setBackgroundResource(R.drawable.coupon_money_gray);
                } else if (couponType == 1) {
                    holder.benefitValueLayout.setBackgroundResource(R.drawable.coupon_fish_gray);
                }
                // The gray tint and description background apply whatever the coupon type, even
                // one outside 1 to 3.
                holder.setTint(holder.grayTintColor);
                holder.introduceContentText.setBackgroundResource(R.drawable.round_rect_bge9e9e9_bottom);
            }
            holder.benefitValueText.setText(benefitValue);
            holder.activityNameText.setText(activityName);
            holder.subTitleText.setText(couponName);
            // Only the first row of the list draws the top divider.
            if (position == 0) {
                holder.lineView.setVisibility(View.VISIBLE);
            }
            // Freight and cash coupons have fixed tags. A goods coupon is tagged single-product
            // when qualificationType is 0, and otherwise by benefitType: 0 is full cut and 1 is
            // full discount. A goods coupon with nonzero qualificationType and any other
            // benefitType keeps the tag hidden from the reset above.
            if (couponType == 3) {
                holder.typeTagText.setText(mContext.getString(R.string.freight));
                holder.typeTagText.setVisibility(View.VISIBLE);
            } else if (couponType == 1) {
                if (qualificationType == 0) {
                    holder.typeTagText.setText(mContext.getString(R.string.coupon_single_product));
                    holder.typeTagText.setVisibility(View.VISIBLE);
                } else if (benefitType == 0) {
                    holder.typeTagText.setText(mContext.getString(R.string.coupon_full_cut));
                    holder.typeTagText.setVisibility(View.VISIBLE);
                } else if (benefitType == 1) {
                    holder.typeTagText.setText(mContext.getString(R.string.coupon_full_discount));
                    holder.typeTagText.setVisibility(View.VISIBLE);
                }
            } else if (couponType == 2) {
                holder.typeTagText.setText(mContext.getString(R.string.coupon_cash));
                holder.typeTagText.setVisibility(View.VISIBLE);
            }
            // benefitType 1 takes the discount unit, while benefitType 0 and freight or money
            // coupons take the currency unit; for example, a goods coupon with benefitType 0 shows
            // the currency unit. If no case matches, the text keeps whatever it held before.
            if (benefitType == 1) {
                holder.discountMinusText.setText(mContext.getString(R.string.coupon_discount));
            } else if (benefitType == 0 || couponType == 3 || couponType == 2) {
                holder.discountMinusText.setText(mContext.getString(R.string.coupon_yuan));
            }
            // qualificationType 1 and 2 each pick a format filled with qualificationValue; any
            // other type leaves the qualification line hidden.
            if (qualificationType == 1) {
                if (TextUtils.isEmpty(qualificationFullFormat)) {
                    qualificationFullFormat = mContext.getString(R.string.coupon_qualificationtype_full);
                }
                holder.qualificationText.setText(String.format(qualificationFullFormat, qualificationValue));
                holder.qualificationText.setVisibility(View.VISIBLE);
            } else if (qualificationType == 2) {
                if (TextUtils.isEmpty(qualificationFullCountFormat)) {
                    qualificationFullCountFormat = mContext.getString(R.string.coupon_qualificationtype_fullcount);
                }
                holder.qualificationText.setText(String.format(qualificationFullCountFormat, qualificationValue));
                holder.qualificationText.setVisibility(View.VISIBLE);
            }
            // The validity range appears only when both dates are non-empty, and is formatted as
            // start then end.
            if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                if (TextUtils.isEmpty(expiryDateFormat)) {
                    expiryDateFormat = mContext.getString(R.string.coupon_expiry_date);
                }
                holder.expiryDateText.setText(String.format(expiryDateFormat, startDate, endDate));
                holder.expiryDateText.setVisibility(View.VISIBLE);
            }

            // An unusable coupon with an empty note falls back to a default string. In both this
            // note and the introduction, '#' marks a line break and becomes a newline.
            if (itemViewType == 3) {
                String mismatchDefault = TextUtils.isEmpty(mismatchValue) ? mContext.getString(R.string.coupon_mismatch_def) : mismatchValue;
                holder.cannotIntroduceText.setText(mismatchDefault.replace("#", "\n"));
            }
            // A null introduction becomes an empty string so replace has a value to work on.
            String introduceText = TextUtils.isEmpty(couponIntroduce) ? "" : couponIntroduce;
            holder.introduceContentText.setText(introduceText.replace("#", "\n"));
            // Each tap flips the description, based on the tag set during binding, and logs the
            // same analytics event whether it expands or collapses.
            holder.introduceArrowText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == TAG_EXPANDED) {
                        // 收起优惠券说明
                        holder.introduceContentText.setVisibility(View.GONE);
                        holder.introduceArrowText.setTag(TAG_COLLAPSED);
                        holder.introduceArrowText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.coupon_arrow_down, 0);
                    } else {
                        // 展开优惠券说明
                        holder.introduceContentText.setVisibility(View.VISIBLE);
                        holder.introduceArrowText.setTag(TAG_EXPANDED);
                        holder.introduceArrowText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.coupon_arrow_up, 0);
                    }
                    Analytics.onEvent(mContext, "ClickCouponExplain");
                }
            });
            // Freight opens the cart and cash goes to the main screen. A single-product goods
            // coupon opens its product in the currently selected store, or the main screen when it
            // has no product id. Other goods coupons open the product list of the coupon's
            // activity. The freight and goods routes cast the context to Activity. Every tap,
            // whatever the type, logs an event with the store id and the activityId captured at
            // bind time.
            holder.useActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (couponType == 3) {
                        StoreNavigator.openShoppingCart((Activity) mContext);
                    } else if (couponType == 2) {
                        EntryUtil.goToMain(mContext);
                    } else if (couponType == 1) {
                        if (qualificationType == 0) {
                            ProductDetailParams params = new ProductDetailParams();
                            Long productId = couponItem.getProductId();
                            if (productId != null) {
                                params.productId = productId;
                                params.storeId = StoreSelection.getInstance().storeId;
                                StoreNavigator.openProductDetail((Activity) mContext, params, StartModules.REQUESTCODE_NORESULT);
                            } else {
                                EntryUtil.goToMain(mContext);
                            }
                        } else {
                            long selectedActivityId = couponItem.getActivityId();
                            StartModules.startCouponProductList((Activity) mContext, selectedActivityId, StartModules.REQUESTCODE_NORESULT);
                        }
                    }
                    Analytics.onEventWithKeyValue(mContext, "ClickUseCoupon", HostConfig.getCurrentStoreId() + "", "ActivityID", activityId + "");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return couponItems == null ? 0 : couponItems.size();
    }

    /**
     * No change notification is sent here, and only status 1 changes the list.
     */
    public final void setCouponStatus(int status) {
        this.couponStatus = status;
        arrangeItems();
    }

    // for unused coupons: normal coupons first, then a header and the mismatched ones
    final void arrangeItems() {
        if (couponStatus == 1) {
            if (normalItems == null) {
                normalItems = new ArrayList<OutCouponList.CouponItem>();
            } else {
                normalItems.clear();
            }
            if (mismatchItems == null) {
                mismatchItems = new ArrayList<OutCouponList.CouponItem>();
            } else {
                mismatchItems.clear();
            }
            if (couponItems != null && !couponItems.isEmpty()) {
                for (OutCouponList.CouponItem couponItem : couponItems) {
                    if (couponItem.isMismatch()) {
                        couponItem.couponDataType = 3;
                        mismatchItems.add(couponItem);
                    } else {
                        couponItem.couponDataType = 1;
                        normalItems.add(couponItem);
                    }
                }
                // The list is rebuilt in place so the constructor's caller sees the new order
                // through its own reference.
                couponItems.clear();
                couponItems.addAll(normalItems);
                if (!mismatchItems.isEmpty()) {
                    OutCouponList.CouponItem mismatchHeader = new OutCouponList.CouponItem();
                    mismatchHeader.couponDataType = 2;
                    couponItems.add(mismatchHeader);
                    couponItems.addAll(mismatchItems);
                }
            }
        }
    }

    /**
     * Scratch lists used only by arrangeItems, created on its first status-1 call.
     */
    private List<OutCouponList.CouponItem> normalItems;
    private List<OutCouponList.CouponItem> mismatchItems;

    /**
     * Finds every view of a coupon card once and resolves its colors at construction, so binding
     * only sets values.
     */
    public static class CouponItemHolder extends RecyclerView.ViewHolder {
        public TextView benefitValueText;
        public TextView discountMinusText;
        public TextView qualificationText;
        public View useActionView;
        public View contentLayout;
        public View lineView;
        public ImageView expireImage;
        public TextView cannotIntroduceText;
        public TextView introduceContentText;
        public TextView subTitleText;
        public TextView activityNameText;
        public TextView expiryDateText;
        public TextView introduceArrowText;
        public TextView typeTagText;
        public CheckBox checkBox;
        /**
         * Starts false and is set true by the adapter's onBindViewHolder; applyActiveStyle shows
         * the use button only when it is true.
         */
        public boolean useActionEnabled = false;
        private int lightGrayTextColor;
        private int grayTextColor;
        private int whiteColor;
        private int darkTextColor;
        private int midTextColor;
        private int blackColor;
        private int redColor;
        private int unusedTintColor;
        private int unusedBgColor;
        private int unusedTintColor2;
        /**
         * Package-private so the adapter can pass these per-type tints to setTint.
         */
        int expressTintColor;
        int moneyTintColor;
        int fishTintColor;
        int grayTintColor;
        public View benefitValueLayout;

        public CouponItemHolder(View v) {
            super(v);
            this.benefitValueLayout = v.findViewById(R.id.cp_benefitvalue_rl);
            benefitValueText = v.findViewById(R.id.cp_benefitvalue);
            discountMinusText = v.findViewById(R.id.cp_discount_minus);
            qualificationText = v.findViewById(R.id.cp_qualification);
            useActionView = v.findViewById(R.id.cp_use_action);
            contentLayout = v.findViewById(R.id.cp_content_rl);
            lineView = v.findViewById(R.id.cp_line);
            expireImage = v.findViewById(R.id.cp_expire_img);
            cannotIntroduceText = v.findViewById(R.id.cp_cannot_introduce);
            introduceContentText = v.findViewById(R.id.cp_introduce_content);
            subTitleText = v.findViewById(R.id.cp_sub_title);
            activityNameText = v.findViewById(R.id.cp_acivity_name);
            expiryDateText = v.findViewById(R.id.cp_expiry_date_range);
            introduceArrowText = v.findViewById(R.id.cp_introduce_arrow_switch);
            typeTagText = v.findViewById(R.id.cp_type_tag);
            checkBox = v.findViewById(R.id.cp_check);
            Resources res = v.getContext().getResources();
            grayTextColor = res.getColor(R.color.color_999999);
            lightGrayTextColor = res.getColor(R.color.color_cbcbcb);
            whiteColor = res.getColor(R.color.color_ffffff);
            darkTextColor = res.getColor(R.color.color_333333);
            midTextColor = res.getColor(R.color.color_666666);
            blackColor = res.getColor(R.color.color_000000);
            redColor = res.getColor(R.color.color_d42a1d);
            expressTintColor = res.getColor(R.color.color_dee7f1);
            unusedTintColor = res.getColor(R.color.color_ccd2da);
            moneyTintColor = res.getColor(R.color.color_f3eac2);
            unusedBgColor = res.getColor(R.color.color_f1e4af);
            fishTintColor = res.getColor(R.color.color_e9e3ed);
            unusedTintColor2 = res.getColor(R.color.color_d3cad9);
            grayTintColor = res.getColor(R.color.color_ffffff);
        }

        /**
         * Grays all texts, draws the tag with a gray outline and hides the arrow while keeping its
         * space; this style never shows the use button.
         */
        public final void applyExpiredStyle() {
            benefitValueText.setTextColor(grayTextColor);
            discountMinusText.setTextColor(grayTextColor);
            qualificationText.setTextColor(grayTextColor);
            introduceArrowText.setTextColor(grayTextColor);
            expiryDateText.setTextColor(grayTextColor);
            typeTagText.setTextColor(grayTextColor);
            activityNameText.setTextColor(grayTextColor);
            subTitleText.setTextColor(grayTextColor);
            introduceArrowText.setVisibility(View.INVISIBLE);
            typeTagText.setBackgroundResource(R.drawable.round_rect_bg00000000_line999999);
            introduceContentText.setTextColor(lightGrayTextColor);
        }

        /**
         * Highlights value, qualification and tag in red and shows the arrow; the use button
         * appears only if useActionEnabled was set before this call.
         */
        public final void applyActiveStyle() {
            benefitValueText.setTextColor(redColor);
            discountMinusText.setTextColor(blackColor);
            qualificationText.setTextColor(redColor);
            introduceArrowText.setTextColor(darkTextColor);
            introduceContentText.setTextColor(darkTextColor);
            expiryDateText.setTextColor(midTextColor);
            typeTagText.setTextColor(redColor);
            activityNameText.setTextColor(darkTextColor);
            subTitleText.setTextColor(darkTextColor);
            typeTagText.setBackgroundResource(R.drawable.round_rect_bg00000000_lined42a1d);
            introduceArrowText.setVisibility(View.VISIBLE);
            if (useActionEnabled) {
                useActionView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Both state entries match state_enabled and carry the same color, so an enabled card's
         * content background is tinted with exactly the given color.
         */
        public final void setTint(int unusedTintColor) {
            int[] clr = {unusedTintColor, unusedTintColor};
            int[][] stt = {{android.R.attr.state_enabled}, {android.R.attr.state_enabled}};
            ColorStateList cls = new ColorStateList(stt, clr);
            ViewCompat.setBackgroundTintList(contentLayout, cls);
        }
    }

    /**
     * Declared as an inner class, so each header holder keeps a reference to its adapter; it needs
     * only the divider view.
     */
    final class CouponHeaderHolder extends RecyclerView.ViewHolder {
        public View lineView;

        public CouponHeaderHolder(View v) {
            super(v);
            this.lineView = v.findViewById(R.id.cp_line);
        }
    }
}
