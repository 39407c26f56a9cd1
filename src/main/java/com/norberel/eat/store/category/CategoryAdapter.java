/*
 * Backs a list of category rows: each row shows the name of the category at that position, and the
 * list is kept by reference as passed in.
 */
package com.norberel.eat.store.category;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.store.domain.OutCategoryData;

import java.util.List;

/**
 * 分类页面列表数据
 */
public final class CategoryAdapter extends BaseAdapter {

    private List<OutCategoryData> categories;

    public CategoryAdapter(List<OutCategoryData> categories) {
        this.categories = categories;
    }

    public int getCount() {
        // A null list gives zero rows, so no row is ever requested from it.
        return (null == categories)?0:categories.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call inflates a new row.
        convertView = View.inflate(parent.getContext(), R.layout.view_tab_line_item, null);
        TextView name = convertView.findViewById(R.id.cate_line_txt);
        name.setText(categories.get(position).getName());
        return convertView;
    }
}
