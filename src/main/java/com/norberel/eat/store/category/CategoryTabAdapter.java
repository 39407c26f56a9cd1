/*
 * Adapter for the vertical list of top-level category tabs. Each tab holds a title and a
 * TabLinearLayout of sub tabs built from that category's children. updateSelection restyles the
 * previous and new tab and highlights the sub tab at the content manager's topPosition. A sub tab
 * click logs an analytics event, switches the main tab if needed, smooth-scrolls the content list
 * to that sub category and records it in topPosition. setContentRecycler must be called before any
 * tab is selected, because both updateSelection and the click path use contentRecycler.
 */
package com.norberel.eat.store.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.common.analytics.Analytics;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.store.domain.OutCategoryData;
import com.norberel.eat.widget.tab.TabRecyclerView;

import java.util.List;

public final class CategoryTabAdapter extends TabRecyclerView.TabAdapter {

	Context mContext;

	TabRecyclerView tabRecycler;
	RecyclerView contentRecycler;

	/**
	 * Colors are resolved once here instead of on every selection change.
	 */
	private int textColorNormal, textColorSelected, bgSelected, bgNormal;

	public CategoryTabAdapter(Context context, List<OutCategoryData> data,
			TabRecyclerView recyclerView) {
		super(context, data, recyclerView);
		this.mContext = context;
		textColorNormal = context.getResources().getColor(R.color.color_333333);
		textColorSelected = context.getResources().getColor(
				R.color.color_d42a1d);
		bgSelected = context.getResources().getColor(R.color.color_ffffff);
		bgNormal = context.getResources().getColor(R.color.color_f5f8fa);
	}

	public static final class CategoryTabHolder extends
			RecyclerView.ViewHolder {

		private TextView titleView;
		TabLinearLayout subTabLayout;

		public CategoryTabHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.cate_txt);
			subTabLayout = (TabLinearLayout) itemView
					.findViewById(R.id.cate_container);
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CategoryTabHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.view_category_item, parent, false));
	}

	public void setContentRecycler(TabRecyclerView tab, RecyclerView content) {
		this.tabRecycler = tab;
		this.contentRecycler = content;
	}

	@Override
	public final void updateSelection(RecyclerView.ViewHolder last,
			RecyclerView.ViewHolder current) {
		CategoryTabHolder lastHolder = (CategoryTabHolder) last;
		CategoryTabHolder currentHolder = (CategoryTabHolder) current;
		if (null != lastHolder) {
			// -1 matches no child index, so every sub tab of the old tab goes back to normal
			// style.
			lastHolder.subTabLayout.setSelectStatus(-1);
			lastHolder.titleView.setTextColor(textColorNormal);
			lastHolder.itemView.setBackgroundColor(bgNormal);
			lastHolder.titleView
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		if (null != currentHolder) {
			TabLinearLayout layout = currentHolder.subTabLayout;
			int selected = 0;
			LinearLayoutTopManager layoutManager = (LinearLayoutTopManager) contentRecycler
					.getLayoutManager();
			if (layoutManager != null) {
				// Highlights the sub tab for the content row last recorded at the top. If row 2
				// was recorded, sub tab 2 is highlighted when this main tab is selected.
				selected = layoutManager.topPosition;
			}
			layout.setSelected(selected);
			currentHolder.titleView.setTextColor(textColorSelected);
			currentHolder.itemView.setBackgroundColor(bgSelected);
			currentHolder.titleView
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.cate_tab_slt_tag, 0, 0, 0);
		}
	}

	@Override
	public final void onBindItem(RecyclerView.ViewHolder holder, int position) {
		CategoryTabHolder viewHolder = (CategoryTabHolder) holder;
		// data is inherited from the base adapter and cast to a list here.
		OutCategoryData item = (OutCategoryData) ((List) data).get(position);
		final List<OutCategoryData> list = item.getList();
		final String name = item.getName();
		viewHolder.titleView.setText(name);
		// The parent index is passed back to the listener so a sub tab click knows which main tab
		// it belongs to.
		viewHolder.subTabLayout.setParentIndex(position);
		// The sub tab views are rebuilt from this category's child list on every bind.
		viewHolder.subTabLayout.setAdapter(new CategoryAdapter(list));
		viewHolder.subTabLayout
				.setListener(
						new TabLinearLayout.OnTabSelectListener() {
							@Override
							public final void onTabSelected(
									int parentIndex,
									int selectIndex) {
								if (null != list
										&& list.size() > selectIndex) {
									OutCategoryData categoryData = list
											.get(selectIndex);
									if (null != categoryData) {
										String name = categoryData.getName();
										Analytics
												.onEventWithKeyValue(
														mContext,
														"ClickClass2",
														""
																+ HostConfig
																		.getCurrentStoreId(),
														"Class", name);
									}
								}
								// Clicking a sub tab under a main tab that is not current selects
								// that main tab first.
								if (tabRecycler.getCurrentTargetPosition() != parentIndex) {
									tabRecycler
											.setCurrentItem(parentIndex);
								}
								if (null != contentRecycler) {
									// Sub tab index equals content row index because the content
									// rows are this same category's child list, filled by
									// selectCategory.
									contentRecycler
											.smoothScrollToPosition(selectIndex);
									LinearLayoutTopManager layoutManager = (LinearLayoutTopManager) contentRecycler
											.getLayoutManager();
									if (layoutManager != null) {
										// Recorded right away so the fragment's scroll listeners
										// compare later positions against this target.
										layoutManager.topPosition = selectIndex;
									}
								}
							}
						});
	}

	@Override
	public final int getItemCount() {
		return data == null ? 0 : ((List) data).size();
	}
}
