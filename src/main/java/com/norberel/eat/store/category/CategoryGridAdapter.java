/*
 * Fills the cells of one content row's grid with a child category's name and rounded image. data
 * is package-private and is filled directly by CategoryContentAdapter; it starts as null. Each
 * bound cell gets the shared clickListener and has its OutCategoryData stored under the
 * R.id.cate_content_grid_item tag key, which the fragment's listener reads back on click.
 */
package com.norberel.eat.store.category;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.image.ProductImageHelper;
import com.norberel.eat.store.domain.OutCategoryData;

import java.util.List;

public final class CategoryGridAdapter extends RecyclerView.Adapter {

	List<OutCategoryData> data;

	private Activity activity;

	final class CategoryGridHolder extends RecyclerView.ViewHolder {

		TextView nameView;
		EatImageView imageView;

		public CategoryGridHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.cate_content_grid_name);
			imageView = itemView.findViewById(R.id.cate_content_grid_img);
		}
	}

	public CategoryGridAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CategoryGridHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_category_content_grid_item, parent, false));
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CategoryGridHolder viewHolder = (CategoryGridHolder) holder;
		// Not null-checked here; getItemCount reports zero for null data, so no cell is bound
		// then.
		OutCategoryData item = data.get(position);
		if (null != item) {
			long categoryId = item.getCategoryId();
			String nameText = item.getName();
			String imgUrl = ProductImageHelper.resolveImageUrl(categoryId, 1,
					1, "category_icon");
			// When the first lookup gives no URL, a JPG URL built from the same category id is
			// used.
			if (TextUtils.isEmpty(imgUrl)) {
				imgUrl = ProductImageHelper.buildJpgUrl(categoryId, 1, 2, "N");
			}
			viewHolder.nameView.setText(nameText);
			viewHolder.imageView.displayRoundedImage(imgUrl, 6.0f);
			// Listener and tag are set on every bind because cells are recycled across categories.
			viewHolder.itemView.setOnClickListener(clickListener);
			viewHolder.itemView.setTag(R.id.cate_content_grid_item, item);
		}
	}

	@Override
	public final int getItemCount() {
		return data == null ? 0 : data.size();
	}

	/**
	 * Copied from the content adapter when this grid is created. If it is null, cells have no
	 * click listener.
	 */
	View.OnClickListener clickListener;
}
