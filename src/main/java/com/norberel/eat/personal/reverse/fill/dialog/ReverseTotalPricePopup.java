/*
 * Shows a centred popup that breaks down the refund total. The caller fills the public text views,
 * the payment list and refundPayModels directly; the popup only binds them and formats each
 * payment amount. show() slides the content up from below, and slideOut() slides it off the top
 * and then sends a delayed message to the base class handler. Nothing happens in either method if
 * the activity is finishing.
 */
package com.norberel.eat.personal.reverse.fill.dialog;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.personal.domain.OutReverseAmount.RefundCalcPayModel;
import com.norberel.eat.personal.reverse.fill.state.ReverseFillState;
import com.norberel.eat.widget.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

public final class ReverseTotalPricePopup extends BasePopupWindow {

    /**
     * The rows for PaymentAdapter. The caller replaces or refills this list, then refreshes the
     * adapter.
     */
    public List<RefundCalcPayModel> refundPayModels = new ArrayList<RefundCalcPayModel>();
    public ReverseFillState state;
    private View cancelView;
    public TextView productPriceView;
    public TextView realPriceView;
    public TextView feeView;
    public PaymentAdapter paymentAdapter;
    public ListView paymentList;
    public View paymentLine;
    public View feeLayout;


    /**
     * Read from rf_price_ft in initViews. formatAmount depends on it, so it must not be called
     * before initViews.
     */
    public String priceFormat;

    public ReverseTotalPricePopup(BaseActivity activity) {
        super(activity, Gravity.CENTER);
    }

    @Override
    protected View createContentView(BaseActivity activity) {
        return View.inflate(activity, R.layout.view_select_reverse_totalprice_pop, null);
    }

    @Override
    protected void initViews() {
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));

        priceFormat = activity.getString(R.string.rf_price_ft);
    }

    @Override
    protected void bindContentView(View contentView) {
        productPriceView = contentView.findViewById(R.id.rf_product_price);
        realPriceView = contentView.findViewById(R.id.rf_real_price);
        feeView = contentView.findViewById(R.id.rf_totalprice_fee);
        paymentList = contentView.findViewById(R.id.rf_totalprice_payment);
        cancelView = contentView.findViewById(R.id.rf_totalprice_cancel);
        paymentLine = contentView.findViewById(R.id.rf_totalprice_payment_line);
        feeLayout = contentView.findViewById(R.id.rf_totalprice_fee_ll);

    }

    @Override
    protected void initListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slideOut();

            }
        });

    }

    /**
     * Formats the number without its sign through priceFormat, then puts an explicit sign in
     * front. For "-12.50", "12.50" is formatted and "-" is added back. For "3", "+" is added. An
     * empty string gets "+" in front of the formatted empty value.
     */
    public String formatAmount(String price) {
        String end = "";
        boolean negative = price.startsWith("-");
        if (negative) {
            end = price.substring(1);
        } else {
            end = price;
        }
        String out = String.format(priceFormat, end);
        if (negative) {
            out = "-" + out;
        } else {
            out = "+" + out;
        }

        return out;
    }

    final class PaymentItemHolder {

        TextView priceView;
        TextView typeView;
    }

    /**
     * Serves views only. getItem and getItemId return fixed placeholder values, so callers should
     * read refundPayModels directly.
     */
    public final class PaymentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return refundPayModels == null ? 0 : refundPayModels.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PaymentItemHolder holder;
            // Recycled rows reuse the holder stored in the view's tag, so findViewById runs once
            // per inflated row.
            if (convertView == null) {
                convertView = View.inflate(parent
                        .getContext(), R.layout.view_reverse_fill_payment_list_item, null);
                holder = new PaymentItemHolder();
                holder.priceView = convertView.findViewById(R.id.rf_pay_price);
                holder.typeView = convertView.findViewById(R.id.rf_pay_type);
                convertView.setTag(holder);
            } else {
                holder = (PaymentItemHolder) convertView.getTag();
            }

            RefundCalcPayModel model = refundPayModels.get(position);
            holder.priceView.setText(formatAmount(model.getRefundAmount()));
            // The type label gets a full-width colon appended.
            holder.typeView.setText(model.getPayTypeDesc() + "：");
            return convertView;
        }
    }

    @Override
    public void show() {
        if (activity != null && !activity.isFinishing()) {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER,
                    0, 0);
            resetWindowAlpha();
            // The content starts one parent height below its place and slides up to it over
            // animDuration.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 1f,
                    Animation.RELATIVE_TO_PARENT, 0f);
            animation.setDuration(animDuration);
            contentView.startAnimation(animation);
        }
    }

    @Override
    public void slideOut() {
        if (activity != null && !activity.isFinishing()) {
            // The content slides from its place to one parent height above. Message 1 goes to the
            // base class handler once the same duration has passed.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, -1f);
            animation.setDuration(animDuration);
            contentView.startAnimation(animation);
            handler.sendEmptyMessageDelayed(1, animDuration);
        }
    }
}
