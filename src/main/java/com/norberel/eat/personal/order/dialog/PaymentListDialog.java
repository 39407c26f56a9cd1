/*
 * Shows an order's payments in a list inside a dialog. The back key and outside touches cannot
 * close it, and only the cancel button dismisses it. listView, paymentList and adapter are public,
 * so the caller supplies the data and attaches the adapter. PaymentListAdapter renders one row per
 * PaymentInfo with its type text and amount, using the rf_price_ft format string. getItem and
 * getItemId return fixed values, so rows are only displayed, never looked up through the adapter.
 */
package com.norberel.eat.personal.order.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.personal.domain.OutOrderDetail;

import java.util.List;

public final class PaymentListDialog extends Dialog {

    private View cancelButton;
    public ListView listView;
    public List<OutOrderDetail.PaymentInfo> paymentList;
    public PaymentListAdapter adapter;

    public PaymentListDialog(Context context) {
        super(context, R.style.dialog_commonbg);
        setContentView(R.layout.view_order_paylist_pop);

        // With both set false, the cancel button below is the only built-in way to close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        cancelButton = findViewById(R.id.or_pl_cancel);
        listView = findViewById(R.id.or_pl_list);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static final class PaymentListAdapter extends BaseAdapter {
        private String priceFormat;
        private List<OutOrderDetail.PaymentInfo> payments;

        public PaymentListAdapter(List<OutOrderDetail.PaymentInfo> payments) {
            this.payments = payments;
        }

        @Override
        public int getCount() {
            // A null list shows zero rows instead of failing.
            return null == payments ? 0 : payments.size();
        }

        @Override
        public Object getItem(int position) {
            // Always null, and getItemId is always 0, so the list cannot return the PaymentInfo
            // behind a click.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PaymentViewHolder holder = null;
            // Standard holder reuse: a row is inflated once, its views are stored in the tag, and
            // later calls take them back from convertView.
            if (convertView == null) {
                holder = new PaymentViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.view_reverse_fill_payment_list_item, null);
                holder.typeText = convertView.findViewById(R.id.rf_pay_type);
                holder.priceText = convertView.findViewById(R.id.rf_pay_price);

                // setTextSize with one argument is in sp, so both texts are 13sp.
                holder.typeText.setTextSize(13);
                holder.priceText.setTextSize(13);
                convertView.setTag(holder);
            } else {
                holder = (PaymentViewHolder) convertView.getTag();
            }
            OutOrderDetail.PaymentInfo info = payments.get(position);
            // The format string is read once on first use and then reused for every later row.
            if (TextUtils.isEmpty(priceFormat)) {
                priceFormat = parent.getResources().getString(R.string.rf_price_ft);
            }
            holder.typeText.setText(info.getPaymentTypeStr());
            // The format must accept the type returned by getPaymentAmount, or String.format
            // throws.
            holder.priceText.setText(String.format(priceFormat, info.getPaymentAmount()));
            return convertView;
        }
    }

    private static final class PaymentViewHolder {
        public TextView priceText;
        public TextView typeText;
    }

}
