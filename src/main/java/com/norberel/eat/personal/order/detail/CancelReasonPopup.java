/*
 * Holds the cancel-reason picker: a popup window, a wheel view and the adapter that feeds it. The
 * fields are package-visible, and OrderDetailActivity reads popupWindow to see whether the picker
 * is showing. The adapter shows each CancelReason's value text and marks one row selected.
 */
package com.norberel.eat.personal.order.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.personal.domain.OutOrderDetail;
import com.norberel.eat.widget.wheel.WheelView;
import com.norberel.eat.widget.wheel.adapter.WheelAdapter;

import java.util.List;

public final class CancelReasonPopup {
    PopupWindow popupWindow;
    CancelReasonAdapter reasonAdapter;
    WheelView wheelView;
    View.OnClickListener clickListener;

    /**
     * Does nothing while popupWindow is still null.
     */
    public final void hide() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public static final class CancelReasonAdapter extends WheelAdapter {
        /**
         * Row position of the highlighted reason. It starts at 0, so the first row is selected
         * until it changes.
         */
        int selectedIndex;
        private List<OutOrderDetail.CancelReason> reasons;
        private Context mContext;

        public CancelReasonAdapter(Context context, List<OutOrderDetail.CancelReason> reasons) {
            mContext = context;
            this.reasons = reasons;
        }

        @Override
        public int getItemsCount() {
            // A null list counts as zero items.
            return this.reasons != null ? this.reasons.size() : 0;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            OutOrderDetail.CancelReason reason = this.reasons.get(position);
            if (null == convertView) {
                // convertView is inflated only when none is passed in. A reused view just gets its
                // text and selection reset below.
                convertView = View.inflate(mContext, R.layout.window_choose_single_item, null);
            }

            TextView item = ((TextView) convertView.findViewById(R.id.choose_single_item_text));
            item.setText(reason.value);
            item.setSelected(position == this.selectedIndex);
            return convertView;
        }

        /**
         * Call this after changing selectedIndex, so the redraw reapplies setSelected to every
         * row.
         */
        public final void refreshSelection() {
            notifyDataChanged();
        }
    }
}
