/*
 * Lists checkout coupons as three kinds of row, chosen by each item's dataType: 1 is a
 * description, 2 is a "no coupon" choice, and any other value is a coupon card. It tracks three
 * selections. selectedCoupons is a multi-select of unused-status coupons, selectedDiscount is a
 * single choice for all other coupons, and selectedCoupon holds the no-select row. Choosing the
 * no-select row clears both coupon selections, and tapping any coupon clears the no-select choice.
 * The selection fields are package-private and FillOrderCouponFragment reads and writes them
 * directly. Every selection change calls notifyDataSetChanged so all checkboxes rebind.
 */
package com.norberel.eat.store.orderfill.coupon;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norberel.common.log.Logger;
import com.norberel.eat.R;
import com.norberel.eat.personal.coupon.CouponStatusUtils;
import com.norberel.eat.store.domain.OutCheckoutCouponData;

import java.util.ArrayList;
import java.util.List;

public final class CouponListAdapter extends com.norberel.eat.personal.coupon.CouponListAdapter
        implements View.OnClickListener {

    /**
     * Compared by identity in onBindViewHolder, so only the exact object that was tapped shows as
     * checked.
     */
    OutCheckoutCouponData.CheckoutCouponItem selectedCoupon;
    /**
     * Assigned directly by the fragment; while it is null, getItemCount reports zero rows.
     */
    List<OutCheckoutCouponData.CheckoutCouponItem> coupons;
    /**
     * The fragment's showCoupons may replace this with a list it received, after which taps add to
     * and remove from that list.
     */
    List<OutCheckoutCouponData.CheckoutCouponItem> selectedCoupons = new ArrayList<>();
    /**
     * Rows are matched to it by getCouponId with ==, not by object identity.
     */
    OutCheckoutCouponData.CheckoutCouponItem selectedDiscount;
    /**
     * Passed to OutCheckoutCouponData.isUseable during binding to decide whether coupon rows get a
     * checkbox.
     */
    private int couponStatus;
    private Activity activity;

    public CouponListAdapter(Activity activity, int couponStatus) {
        super(activity, null);
        this.activity = activity;
        this.couponStatus = couponStatus;

    }

    @Override
    public int getItemViewType(int position) {
        // The item's dataType is used as the view type itself, so its values must match the
        // branches in onCreateViewHolder.
        OutCheckoutCouponData.CheckoutCouponItem item = coupons.get(position);
        return item.dataType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        RecyclerView.ViewHolder viewHolder;
        if (i == 1) {
            final View layout = inflater.inflate(R.layout.layout_fillorder_coupon_item_desc, null);
            viewHolder = new DescHolder(layout);
        } else if (i == 2) {
            final View layout = inflater.inflate(R.layout.layout_fillorder_coupon_item_noselect, null);
            viewHolder = new NoSelectHolder(layout);
        } else {
            final View layout = inflater.inflate(R.layout.view_coupon_list_item, null);
            viewHolder = new CouponHolder(layout);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The branch uses the holder's own type, so each cast matches the holder that
        // onCreateViewHolder created for that type.
        final int viewType = viewHolder.getItemViewType();
        OutCheckoutCouponData.CheckoutCouponItem item = this.coupons.get(i);
        if (viewType == 1) {
            // description rows need no binding
        } else if (viewType == 2) {
            NoSelectHolder holder = (NoSelectHolder) viewHolder;
            holder.noSelectCheck.setChecked(selectedCoupon == item);
            // The adapter position goes into the tag of both the checkbox and the whole row, so
            // onClick can find the item whichever of the two is tapped.
            holder.noSelectCheck.setTag(i);
            holder.noSelectCheck.setOnClickListener(this);
            holder.itemView.setTag(i);
            holder.itemView.setOnClickListener(this);
        } else {
            CouponHolder holder = (CouponHolder) viewHolder;
            bindCouponItem(item, holder, i);

            // fill data here
            Logger.info(getClass().getSimpleName(), " fillCouponItemData pos = " +
                    i + ", couponType = " + item.getType());
            // On a usable page, unused-status coupons are checked by list membership and other
            // coupons by a coupon-id match with selectedDiscount.
            if (OutCheckoutCouponData.isUseable(couponStatus)) {
                holder.applyActiveStyle();
                holder.checkBox2.setVisibility(View.VISIBLE);
                // checked
                if (CouponStatusUtils.isStatusUnused(item.getType())) {
                    holder.checkBox2.setChecked(selectedCoupons.contains(item));
                } else {
                    holder.checkBox2.setChecked(selectedDiscount != null
                            && selectedDiscount.getCouponId() == item.getCouponId());
                }
                holder.cannotIntroduceText2.setVisibility(View.GONE);

            } else {
                // On an unusable page the checkbox is hidden and the row shows the item's mismatch
                // text instead.
                holder.applyExpiredStyle();
                holder.expireImage.setVisibility(View.GONE);
                holder.checkBox2.setVisibility(View.GONE);
                // cannot use
                holder.cannotIntroduceText2.setVisibility(View.VISIBLE);
                holder.cannotIntroduceText2.setText(item.getMismatchValue());
            }
            // Tags and listeners are set in both branches, so taps on the content layout reach
            // onClick on either page.
            holder.checkBox2.setTag(i);
            holder.contentLayout2.setTag(i);
            holder.checkBox2.setOnClickListener(this);
            holder.contentLayout2.setOnClickListener(this);
        }

    }

    @Override
    public int getItemCount() {
        return coupons != null ? coupons.size() : 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tag is the Integer position set during binding; the cast unboxes it.
        final int pos = (int) v.getTag();
        boolean selected = true;
        OutCheckoutCouponData.CheckoutCouponItem item = coupons.get(pos);
        // A CompoundButton flips its state before the click listener runs, so a tap on the
        // checkbox reads its new state directly. A tap on the row reads the child checkbox, which
        // has not flipped, and inverts it: an unchecked box tapped through the row gives selected
        // = true.
        if (id == R.id.cp_check) {
            CheckBox checkBox = (CheckBox) v;
            selected = checkBox.isChecked();
            toggleCoupon(selected, item);
        } else if (id == R.id.cp_content_rl) {
            View cb = v.findViewById(R.id.cp_check);
            CheckBox checkBox = (CheckBox) cb;
            selected = !checkBox.isChecked();
            toggleCoupon(selected, item);
        } else {
            // The no-select row follows the same checkbox-versus-row rule.
            if (id == R.id.cp_check_no) {
                CheckBox ck2 = (CheckBox) v;
                selected = ck2.isChecked();
            } else if (id == R.id.cp_check_nolayout) {
                View cb = v.findViewById(R.id.cp_check_no);
                CheckBox ck2 = ((CheckBox) cb);
                selected = !ck2.isChecked();
            } else {
                // A view id outside the four handled ids leaves every selection unchanged and
                // skips the redraw.
                return;
            }
            // Selecting "no coupon" empties both coupon selections; deselecting it clears only the
            // no-select choice.
            if (selected) {
                selectedCoupons.clear();
                this.selectedDiscount = null;
                this.selectedCoupon = item;
            } else {
                this.selectedCoupon = null;
            }
            notifyDataSetChanged();
        }
    }

    private void toggleCoupon(final boolean selected, OutCheckoutCouponData.CheckoutCouponItem item) {
        // The no-select choice is cleared on any coupon tap, including one that deselects.
        selectedCoupon = null;
        // Example: tapping unused coupons A and then B gives selectedCoupons [A, B]; tapping
        // discount D and then E leaves selectedDiscount as E alone.
        if (CouponStatusUtils.isStatusUnused(item.getType())) {
            // 普通优惠券 多选
            if (selected) {
                selectedCoupons.add(item);
            } else {
                selectedCoupons.remove(item);
            }
        } else {
            // 折扣券 单选
            if (selected) {
                this.selectedDiscount = item;
            } else {
                this.selectedDiscount = null;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adds to the parent holder the content layout, checkbox and reason text; their ids
     * cp_content_rl and cp_check are the ones onClick matches.
     */
    public static final class CouponHolder extends com.norberel.eat.personal.coupon.CouponListAdapter.CouponItemHolder {

        public View contentLayout2;
        public CheckBox checkBox2;
        public TextView cannotIntroduceText2;

        public CouponHolder(View itemView) {
            super(itemView);
            contentLayout2 = itemView.findViewById(R.id.cp_content_rl);
            checkBox2 = itemView.findViewById(R.id.cp_check);
            cannotIntroduceText2 = itemView.findViewById(R.id.cp_cannot_introduce);
        }
    }

    final class NoSelectHolder extends RecyclerView.ViewHolder {

        public NoSelectHolder(View itemView) {
            super(itemView);
            noSelectCheck = itemView.findViewById(R.id.cp_check_no);
        }

        public CheckBox noSelectCheck;
    }

    final class DescHolder extends RecyclerView.ViewHolder {

        public DescHolder(View itemView) {
            super(itemView);
        }
    }

}
