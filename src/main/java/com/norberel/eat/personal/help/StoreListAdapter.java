/*
 * Binds each store's name and phone number into the rows of the store chooser. Row views are
 * recycled through a ViewHolder kept in each view's tag. The stores field is package-visible, so
 * HelpSelectPopup can replace it before calling notifyDataSetChanged.
 */
package com.norberel.eat.personal.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.location.domain.OutStoreInfo;

import java.util.List;

public final class StoreListAdapter extends BaseAdapter {

    private Context mContext;

    List<OutStoreInfo> stores;

    public StoreListAdapter(Context context, List<OutStoreInfo> stores) {
        mContext = context;
        this.stores = stores;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is not called while stores is null.
        return stores == null ? 0 : stores.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, and this is the id the list's item click listener
        // receives.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its two text views are cached. Recycled rows reuse the
        // holder from the tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_help_list_item, null);

            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.help_select_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.help_select_phone);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OutStoreInfo info = stores.get(position);
        holder.nameView.setText(info.getStoreName());
        holder.phoneView.setText(info.getTelephone());

        return convertView;
    }

    final class ViewHolder {
        TextView nameView, phoneView;
    }
}
