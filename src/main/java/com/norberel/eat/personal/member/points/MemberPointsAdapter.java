/*
 * Binds member point records to list rows, reusing row views through a ViewHolder stored as each
 * row's tag. A row shows the resource type, a formatted order id, the creation time and a credits
 * amount. The format of that amount depends on type, which owning code sets directly, because the
 * constructor leaves it at 0.
 */
package com.norberel.eat.personal.member.points;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.personal.domain.OutMmbPointListData;

import java.util.List;

public final class MemberPointsAdapter extends BaseAdapter {
	private Context mContext;
	private List<OutMmbPointListData.OutPointModel> pointList;
	/**
	 * 0 selects the earn format and 1 the pay format; any other value leaves the count text empty.
	 */
	int type;

	final class ViewHolder {
		public TextView countView;
		public TextView typeView;
		public TextView orderIdView;
		public TextView timeView;
	}

	/**
	 * Keeps the given list reference as it is, so later changes to that list show up on the next
	 * getCount and getView calls.
	 */
	public MemberPointsAdapter(Context context, List<OutMmbPointListData.OutPointModel> pointsListData) {
		mContext = context;
		pointList = pointsListData;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView, which indexes pointList directly, is not
		// reached for it.
		return pointList == null ? 0 : pointList.size();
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
		ViewHolder holder = null;
		// A recycled row already carries its holder in the tag, so findViewById only runs for
		// newly inflated rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mmb_points_list_item, parent,
					false);
			holder = new ViewHolder();

			holder.countView = convertView.findViewById(R.id.point_count);
			holder.typeView = convertView.findViewById(R.id.point_order);
			holder.timeView = convertView.findViewById(R.id.point_time);
			holder.orderIdView = convertView.findViewById(R.id.point_orderid);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OutMmbPointListData.OutPointModel pointsInfo = pointList.get(position);
		double count = 0.0;
		long orderId = 0;
		String time = "", orderIdText = "";
		String ordertypeText = "", countText = "";
		count = pointsInfo.getCredits();
		orderId = pointsInfo.getResourceId();
		time = pointsInfo.getCreateTime();
		ordertypeText = pointsInfo.getResourceType();
		orderIdText = String.format(mContext.getString(R.string.format_points_orderid), orderId);
		if (type == 0) {
			countText = String.format(mContext.getString(R.string.format_points_in), count);
		} else if (type == 1) {
			// Pay amounts are shown without their sign; for example, credits of -50.0 pass through
			// Math.abs and are formatted as 50.0.
			countText = String.format(mContext.getString(R.string.format_points_out), Math.abs(count));
		}

		holder.typeView.setText(ordertypeText);
		holder.orderIdView.setText(orderIdText);
		holder.countView.setText(countText);
		holder.timeView.setText(time);
		return convertView;
	}
}
