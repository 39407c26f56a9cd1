/*
 * A dialog that lists refund details. Callers add rows from createListItem to the public
 * listLayout and set expectBackText themselves. Back presses and outside taps are turned off, so
 * within this class only a click on the close view dismisses it.
 */
package com.norberel.eat.personal.reverse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.eat.R;

public final class RefundDialog extends Dialog {

    public ViewGroup listLayout;
    public TextView expectBackText;
    private View closeView;

    public RefundDialog(Context context) {
        super(context, R.style.dialog_commonbg);
        setContentView(R.layout.dialog_reverse_refund_detail);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        listLayout = findViewById(R.id.reverse_refund_list_layout);
        expectBackText = findViewById(R.id.reverse_refund_list_expectback);
        closeView = findViewById(R.id.reverse_refund_list_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Inflates one name/value row without attaching it to a parent; the caller must add the
     * returned view to listLayout for it to appear.
     */
    public final View createListItem(String name, String value) {
        View view = View.inflate(getContext(), R.layout.dialog_reverse_refund_list_item,
                null);

        TextView nameText = view.findViewById(R.id.reverse_refund_list_item_name);
        TextView valueText = view.findViewById(R.id.reverse_refund_list_item_value);

        nameText.setText(name);
        valueText.setText(value);

        return view;
    }
}
