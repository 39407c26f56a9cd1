/*
 * Shows one row for each sub category of the selected top-level category: a title, a divider, and
 * a nested three-column grid of that sub category's own children. The row list is held by
 * reference, not copied, so the fragment can empty and refill it and then call
 * notifyDataSetChanged. Each row's grid adapter is stored in the grid RecyclerView's tag. When a
 * recycled row is bound again, that cached adapter is cleared and refilled instead of being
 * replaced. The clickListener field is handed to a grid adapter only when that grid is first
 * built, so a reused grid keeps the listener it started with.
 */
package com.norberel.eat.store.category;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.common.log.Logger;
import com.norberel.eat.R;
import com.norberel.eat.store.domain.OutCategoryData;

import java.util.ArrayList;
import java.util.List;

public final class CategoryContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Activity activity;
	/**
	 * May be null; getItemCount then reports zero rows and no binding happens.
	 */
	private List<OutCategoryData> data;

	/**
	 * Set by the fragment before notifying; copied into each grid adapter at the moment it is
	 * created.
	 */
	View.OnClickListener clickListener;

	/**
	 * Holds the row's title, its nested category grid and the divider under it.
	 */
	final class CategoryContentHolder extends RecyclerView.ViewHolder {

		TextView nameView;
		RecyclerView gridRecycler;
		View dividerView;

		public CategoryContentHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.cate_content_name);
			gridRecycler = itemView.findViewById(R.id.cate_content_recy);
			dividerView = itemView.findViewById(R.id.cate_content_line);
		}
	}

	final class ActivityItemHolder extends RecyclerView.ViewHolder {

		public ActivityItemHolder(View itemView) {
			super(itemView);
		}
	}

	public CategoryContentAdapter(Activity activity, List<OutCategoryData> list) {
		this.activity = activity;
		this.data = list;
	}

	@Override
	public final int getItemViewType(int position) {
		return 2;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
		case 3:
			View view = inflateItem(parent, R.layout.view_category_content_activity_item);
			holder = new ActivityItemHolder(view);
			break;
		default:
			view = inflateItem(parent, R.layout.view_category_content_item);
			holder = new CategoryContentHolder(view);
			break;
		}
		return holder;
	}

	/**
	 * attachToRoot is false because the RecyclerView attaches the view itself; parent is passed
	 * only so the layout params resolve.
	 */
	private static View inflateItem(ViewGroup parent, int resId) {
		return LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof CategoryContentHolder) {
			CategoryContentHolder viewHolder = (CategoryContentHolder) holder;
			OutCategoryData item = data.get(position);
			String nothing = activity.getString(R.string.categories);
			if (null != item) {
				String text = item.getName();
				// Both branches set the visibility because holders are recycled, and a holder last
				// used for the final row would otherwise keep its divider hidden. With four rows,
				// position 3 hides the divider and positions 0 to 2 show it.
				if (position == getItemCount() - 1) {
					viewHolder.dividerView.setVisibility(View.GONE);
				} else {
					viewHolder.dividerView.setVisibility(View.VISIBLE);
				}
				viewHolder.nameView.setText(text);
				List<OutCategoryData> categoryList = item.getList();
				// A null child list is shown as an empty grid, so a recycled grid drops what it last held.
				if (null == categoryList) {
					categoryList = new ArrayList<>();
				}
				if (null != categoryList) {
					// A grid adapter found in the tag means this holder's grid was already set up
					// by an earlier bind.
					Object tag = viewHolder.gridRecycler.getTag();
					if (null == tag || !(tag instanceof CategoryGridAdapter)) {
						// Three columns per grid. Nested scrolling is off so the grid moves with
						// the outer content list rather than scrolling by itself.
						GridLayoutManager manager = new GridLayoutManager(activity, 3);
						viewHolder.gridRecycler.setLayoutManager(manager);
						viewHolder.gridRecycler.setNestedScrollingEnabled(false);
						CategoryGridAdapter adapter = new CategoryGridAdapter(activity);
						// A freshly built grid adapter has null data, so the list is created here
						// before the children are copied in.
						if (adapter.data == null) {
							adapter.data = new ArrayList<>();
						}
						adapter.data.addAll(categoryList);
						adapter.clickListener = clickListener;
						// The tag is how the reuse branch below finds this adapter when the holder
						// is bound to another row.
						viewHolder.gridRecycler.setTag(adapter);
						viewHolder.gridRecycler.setAdapter(adapter);
					} else {
						// The list is cleared before refilling so children from the row this
						// holder last showed do not remain in the grid.
						CategoryGridAdapter adapter = (CategoryGridAdapter) tag;
						if (adapter.data == null) {
							adapter.data = new ArrayList<>();
						} else {
							adapter.data.clear();
						}
						adapter.data.addAll(categoryList);
						adapter.notifyDataSetChanged();
						Logger.verbose("CateContentAdapter", "CateGridAdapter");
					}
				}
			}
		}
	}

	@Override
	public final int getItemCount() {
		return data == null ? 0 : data.size();
	}
}
