/*
 * Renders each CheckoutItem as a row of the checkout exception list, with name, sales attribute,
 * count and the item's converted message. ExpListDialog assigns items directly and then calls
 * notifyDataSetChanged; a null list shows as empty.
 */
package com.norberel.eat.store.orderfill;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.net.MessageHelper;
import com.norberel.eat.store.domain.PaybillData;

import java.util.List;

public final class ExpItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Held by reference from ExpListDialog.setItems, so the caller's list is the one displayed.
	 */
	List<PaybillData.CheckoutItem> items;

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(parent.getContext(), R.layout.layout_fillorder_invaliditem, null);
		return new ExpItemViewHolder(view);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		PaybillData.CheckoutItem adapter = items.get(position);
		ExpItemAdapter.ExpItemViewHolder viewHolder = (ExpItemAdapter.ExpItemViewHolder)holder;
		viewHolder.nameView.setText(adapter.productName);
		// Spec and count share one visibility: with no sales attribute both are hidden with
		// INVISIBLE, which keeps their layout space, unlike GONE.
		if(TextUtils.isEmpty(adapter.salesAttributeValue)){
			viewHolder.specView.setVisibility(View.INVISIBLE);
			viewHolder.numView.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.specView.setVisibility(View.VISIBLE);
			viewHolder.numView.setVisibility(View.VISIBLE);
		}
		viewHolder.specView.setText(adapter.salesAttributeValue);
		viewHolder.numView.setText("x" + adapter.count);

		// set expMsg
		if (adapter.expMsg != null) {
			viewHolder.msgView.setText(MessageHelper.convertMessage(adapter.expMsg));
		}

		// Every row but the last shows its divider, e.g. with 3 items positions 0 and 1 show it
		// and position 2 hides it with GONE.
		if(position != this.getItemCount() - 1){
			// show line view
			viewHolder.lineView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.lineView.setVisibility(View.GONE);
		}
	}

	@Override
	public final int getItemCount() {
		return this.items != null?this.items.size():0;
	}

	/**
	 * Looks up the row's views once per inflated layout so binding does no repeated findViewById.
	 */
	public static final class ExpItemViewHolder extends RecyclerView.ViewHolder {

		public EatImageView iconView;
		public TextView nameView;
		public TextView specView;
		public TextView priceView;
		public TextView numView;
		public TextView msgView;
		public View lineView;

		public ExpItemViewHolder(View view) {
			super(view);
			this.iconView = view.findViewById(R.id.orderfill_expitem_icon);
			this.nameView = view.findViewById(R.id.orderfill_expitem_name);
			this.specView = view.findViewById(R.id.orderfill_expitem_spec);
			this.priceView = view.findViewById(R.id.orderfill_expitem_price);
			this.numView = view.findViewById(R.id.orderfill_expitem_num);
			this.msgView = view.findViewById(R.id.orderfill_expitem_msg);
			this.lineView = view.findViewById(R.id.orderfill_expitem_line);
		}
	}

}
