/*
 * Modal dialog listing checkout exception items through an ExpItemAdapter, with either a pair of
 * to-cart and continue buttons or a single return button. Callers set the items, pick the button
 * layout, attach one click listener shared by all three buttons and then show it; the listener
 * tells the buttons apart by view id.
 */
package com.norberel.eat.store.orderfill;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.store.domain.PaybillData;

import java.util.List;

public final class ExpListDialog extends Dialog {

    private Context mContext;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ExpItemAdapter adapter;
    private View toCartButton;
    private View continueButton;
    public TextView returnButton;

    public ExpListDialog(Context context) {
        super(context, R.style.dialog_commonbg);
        mContext = context;
        setContentView(R.layout.layout_fillorder_explist);
        // Back presses and outside touches do not close it, so dismissal is left to the button
        // listener.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        recyclerView = findViewById(R.id.orderfill_exp_list);
        layoutManager = new LinearLayoutManager(mContext.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ExpItemAdapter();
        recyclerView.setAdapter(adapter);

        toCartButton = findViewById(R.id.orderfill_tocart);
        continueButton = findViewById(R.id.orderfill_continue);

        returnButton = findViewById(R.id.orderfill_return);
    }

    /**
     * Afterwards exactly one of the two-button row and the return button is visible.
     */
    public final void setReturnOnly(boolean onlyReturn){
        if(onlyReturn){
            findViewById(R.id.orderfill_twobtn_layout).setVisibility(View.GONE);
            findViewById(R.id.orderfill_return).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.orderfill_twobtn_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.orderfill_return).setVisibility(View.GONE);
        }
    }

    /**
     * The adapter keeps this list by reference, and notifyDataSetChanged redraws every row.
     */
    public final void setItems(List<PaybillData.CheckoutItem> items){
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }

    /**
     * Showing before scrolling puts a reused dialog back at the top of its list.
     */
    public final void showAndScrollToTop(){
        show();
        recyclerView.scrollToPosition(0);
    }

    public final void setButtonListener(View.OnClickListener listener){
        toCartButton.setOnClickListener(listener);
        continueButton.setOnClickListener(listener);
        returnButton.setOnClickListener(listener);
    }

}
