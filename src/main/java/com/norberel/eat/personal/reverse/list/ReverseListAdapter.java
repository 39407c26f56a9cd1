/*
 * Turns a list of ReverseRecord objects into RecyclerView rows. Each row shows time, status text,
 * up to four product images, a product count, an optional refund amount, an order-type icon and up
 * to four action buttons whose visibility depends on the record's reverseStatus. The owner sets
 * listType, retryEnabled and itemClickListener before binding and supplies data through
 * setRecords. Every clickable view in a row shares itemClickListener and carries its adapter
 * position as a tag keyed by its own view id, which is how the listener tells rows and actions
 * apart.
 */
package com.norberel.eat.personal.reverse.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norberel.common.util.DateUtils;
import com.norberel.common.util.UiUtils;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.image.ProductImageHelper;
import com.norberel.eat.personal.domain.OutReverseRecordList;
import com.norberel.eat.personal.order.OrderStatus;
import com.norberel.eat.personal.reverse.ReverseStatusText;

import java.util.List;

public final class ReverseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Compared only with 1, to decide whether the first row shows its top divider.
	 */
	int listType;
	/**
	 * One listener serves row clicks and all four buttons, so it must read the position from the
	 * tag stored under the clicked view's id.
	 */
	View.OnClickListener itemClickListener;
    /**
     * While false, the retry button stays hidden whatever the status.
     */
    public boolean retryEnabled = false;
	
	/**
	 * Held by reference as passed to setRecords; null means no rows.
	 */
	private List<OutReverseRecordList.ReverseRecord> records;

	/**
	 * Looks up every row sub-view once per inflated row, so binding does no view lookups.
	 */
	static final class ItemViewHolder extends RecyclerView.ViewHolder {

		public View dividerTop;
		public View dividerBottom;
		public TextView timeText;
		public TextView tipsText;
		public TextView statusText;
		
		public ViewGroup productsLayout;
		public TextView productCountText;
		public ImageView orderTypeIcon;
		public View bottomLine;
		public View bottomLayout;
		
		public TextView refundTitleText;
		public TextView refundMoneyText;
		
		public View cancelApplyButton;
        public View deleteApplyButton;
        public View retryApplyButton;
        public View confirmButton;
		
		public ItemViewHolder(View itemView) {
			super(itemView);
			
			dividerTop = itemView.findViewById(R.id.service_item_divider);
			dividerBottom = itemView.findViewById(R.id.service_item_divider_bottom);
			timeText = itemView.findViewById(R.id.service_item_time);
			tipsText = itemView.findViewById(R.id.service_item_tips);
			statusText = itemView.findViewById(R.id.service_item_status);
			productsLayout = itemView.findViewById(R.id.service_item_products_layout);
			productCountText = itemView.findViewById(R.id.service_item_product_count);
			orderTypeIcon = itemView.findViewById(R.id.service_item_ordertype);
			bottomLine = itemView.findViewById(R.id.service_item_bottomline);
			bottomLayout = itemView.findViewById(R.id.service_item_bottomlayout);
			
			refundTitleText = itemView.findViewById(R.id.service_item_refund_title);
			refundMoneyText = itemView.findViewById(R.id.service_item_refund_money);
			
			cancelApplyButton = itemView.findViewById(R.id.servie_item_cancel_apply);
            deleteApplyButton = itemView.findViewById(R.id.servie_item_delete_apply);
            retryApplyButton = itemView.findViewById(R.id.servie_item_retry_apply);
            confirmButton = itemView.findViewById(R.id.servie_item_confirm);
		}
		
	}
	
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		Context context = parent.getContext();
		View itemView = LayoutInflater.from(context).inflate(R.layout.layout_reverse_service_item, parent, false);
		return new ItemViewHolder(itemView);
    }
	
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		ItemViewHolder holder = (ItemViewHolder)viewHolder;
		
		// Only the first row's top divider is set here: it is shown for list type 1 and hidden
		// otherwise.
		if(position == 0){
			if(listType == 1){
				holder.dividerTop.setVisibility(View.VISIBLE);
			}else{
				holder.dividerTop.setVisibility(View.GONE);
			}
		}
		
		// The last row shows a bottom divider; for example, with 5 records only position 4 shows
		// it.
		if(position == getItemCount()-1){
			holder.dividerBottom.setVisibility(View.VISIBLE);
		}else{
			holder.dividerBottom.setVisibility(View.GONE);
		}
		
		Context context = holder.itemView.getContext();
		OutReverseRecordList.ReverseRecord record = records.get(position);
		
		OutReverseRecordList.ReverseProductInfo productInfo = record.reverseProductInfo;
		
		// Formats as month-day hour:minute, without the year.
		String timeStr = DateUtils.formatDate(record.reverseStatusTime, "MM-dd HH:mm");

		/*
		*
		* Fill views
		* */
		
		holder.timeText.setText(timeStr);
		holder.tipsText.setText(record.reverseStatusDesc);
		holder.statusText.setText(record.reverseStatusName);
		
		if(productInfo != null){
			ViewGroup parent = holder.productsLayout;
			
			// The row may be recycled, so images from a previous record are removed before new
			// ones are added.
			parent.removeAllViewsInLayout();
			List<Long> productIdList = productInfo.productIdList;
			if(productIdList != null && !productIdList.isEmpty()){
				int imageSize = UiUtils.dpToPx(parent.getContext(), 60.0F);
				
				// At most four images are added; a record with 6 product ids shows the first 4.
				for(int i=0, size=Math.min(4,productIdList.size()); i<size; i++){
					long productId = productIdList.get(i);
                    View v = View.inflate(parent.getContext(), R.layout.layout_orderlist_item_image, null);
                    EatImageView imageView = v.findViewById(R.id.orders_item_image);

                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
                    imageView.displayImage(ProductImageHelper.getOrderListProductIconUrl(productId), R.drawable.icon_default_order);
					parent.addView(v);
				}
			}
			// The count shows whenever product info exists. Above 4, for example a count of 7, it
			// is prefixed with "..." to hint at images that are not shown.
			holder.productCountText.setVisibility(View.VISIBLE);
			if (productInfo.count > 4) {	// at most 4 product images are shown
				holder.productCountText.setText("..." + context.getString(R.string.p_ol_sum_count, productInfo.count));
			}else {
				holder.productCountText.setText(context.getString(R.string.p_ol_sum_count, productInfo.count));
			}
			
			if(record.isCanRefund()){
				holder.refundTitleText.setVisibility(View.VISIBLE);
				holder.refundMoneyText.setVisibility(View.VISIBLE);
				// The title reads as already refunded when ReverseStatusText reports apply-done or
				// refunded, and uses the other refund label otherwise. The amount is the product
				// info's total price.
				if(ReverseStatusText.isApplyDone(record.reverseStatus) || ReverseStatusText.isRefunded(record.reverseStatus)){
					holder.refundTitleText.setText(R.string.already_refund);
				}else{
					holder.refundTitleText.setText(R.string.rf_recost);
				}
				holder.refundMoneyText.setText(context.getString(R.string.yuan_symbol, productInfo.getTotalPrice()));
			}else{
				holder.refundTitleText.setVisibility(View.GONE);
				holder.refundMoneyText.setVisibility(View.GONE);
			}
		}else{
			// Without product info, the count and refund views are hidden.
			holder.productCountText.setVisibility(View.GONE);
			holder.refundTitleText.setVisibility(View.GONE);
			holder.refundMoneyText.setVisibility(View.GONE);
		}
		
		Integer orderType = record.reverseOrderType;
		if(orderType != null) {
            int typeIcon = OrderStatus.getTypeIconRes(orderType);
            // A result of -1 from getTypeIconRes means this type has no icon. INVISIBLE rather
            // than GONE keeps the icon's space in the layout.
            if(typeIcon != -1) {
                holder.orderTypeIcon.setImageResource(typeIcon);
                holder.orderTypeIcon.setVisibility(View.VISIBLE);
            }else{
                holder.orderTypeIcon.setVisibility(View.INVISIBLE);
            }
		}else{
            holder.orderTypeIcon.setVisibility(View.INVISIBLE);
		}
		
		int reverseStatus = record.reverseStatus;
		boolean canRetry = retryEnabled;

		// Cancel is offered only for status 0 and delete only for -300 or -301. Retry needs
		// retryEnabled plus an audit-rejected status, and confirm needs a delivering or delivered
		// status.
		boolean canCancel = reverseStatus == 0;
        boolean canConfirm = ReverseStatusText.isDelivering(reverseStatus) || ReverseStatusText.isDelivered(reverseStatus);

		if(canCancel){
			holder.cancelApplyButton.setVisibility(View.VISIBLE);
		}else{
			holder.cancelApplyButton.setVisibility(View.GONE);
		}

		boolean canDelete = reverseStatus == -300
				|| reverseStatus == -301;
        if(canDelete) {
            holder.deleteApplyButton.setVisibility(View.VISIBLE);
        }else{
            holder.deleteApplyButton.setVisibility(View.GONE);
        }

		if(canRetry){
            boolean canShow = ReverseStatusText.isAuditRejected(reverseStatus);
            if(canShow) {
                holder.retryApplyButton.setVisibility(View.VISIBLE);
            }else{
                holder.retryApplyButton.setVisibility(View.GONE);
			}
		}else{
			holder.retryApplyButton.setVisibility(View.GONE);
		}

        if(canConfirm) {
            holder.confirmButton.setVisibility(View.VISIBLE);
        } else {
            holder.confirmButton.setVisibility(View.GONE);
        }

		// Reads back the visibilities set above, so it must stay after them. The bottom bar
		// appears when at least one of the refund title, the type icon or any button is shown, and
		// collapses otherwise.
		if(holder.refundTitleText.getVisibility() == View.VISIBLE
			|| holder.cancelApplyButton.getVisibility() == View.VISIBLE
            || holder.deleteApplyButton.getVisibility() == View.VISIBLE
            || holder.retryApplyButton.getVisibility() == View.VISIBLE
            || holder.orderTypeIcon.getVisibility() == View.VISIBLE
            || holder.confirmButton.getVisibility() == View.VISIBLE ){
			holder.bottomLine.setVisibility(View.VISIBLE);
			holder.bottomLayout.setVisibility(View.VISIBLE);
		}else{
			holder.bottomLine.setVisibility(View.GONE);
			holder.bottomLayout.setVisibility(View.GONE);
		}
		
		// Listeners are reassigned on every bind because a recycled row may have come from another
		// position.
		holder.itemView.setOnClickListener(itemClickListener);

		holder.cancelApplyButton.setOnClickListener(itemClickListener);
        holder.deleteApplyButton.setOnClickListener(itemClickListener);
        holder.retryApplyButton.setOnClickListener(itemClickListener);
        holder.confirmButton.setOnClickListener(itemClickListener);
		// Each tag key equals the view's own id so the fragment can fetch the position with
		// v.getTag(v.getId()). Changing a key here breaks that lookup.
		holder.itemView.setTag(R.id.service_item_layout, position);
		holder.cancelApplyButton.setTag(R.id.servie_item_cancel_apply, position);
        holder.deleteApplyButton.setTag(R.id.servie_item_delete_apply, position);
        holder.retryApplyButton.setTag(R.id.servie_item_retry_apply, position);
        holder.confirmButton.setTag(R.id.servie_item_confirm, position);
    }

    @Override
    public int getItemCount() {
        // When no records have been set, or they were cleared with null, the list is empty.
        return records != null ? records.size() : 0;
    }

    /**
     * Replaces the list reference and redraws all rows; no item-level change events are sent.
     */
    public void setRecords(List<OutReverseRecordList.ReverseRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }
}
