/*
 * Backs a list view with at most three user addresses, each row showing the building followed
 * directly by the address text in one TextView. Rows are reused through a ViewHolder kept in the
 * view's tag, so the layout is inflated and searched only when no recycled row is passed in.
 */
package com.norberel.eat.location.addrselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.location.domain.UserAddr;

import java.util.List;

public final class AddrListAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserAddr> addresses;

    public AddrListAdapter(Context context, List<UserAddr> addresses) {
        this.mContext = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        // Caps the row count at three, so a list of five addresses shows only the first three; a
        // null list yields zero rows.
        return addresses == null ? 0 : Math.min(3, addresses.size());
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_addr_list_item, null);
            holder = new ViewHolder();
            holder.addressText = convertView.findViewById(R.id.al_addr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserAddr addr = addresses.get(position);
        holder.addressText.setText(addr.getBuilding() + addr.getAddress());
        return convertView;
    }

    final class ViewHolder {
        TextView addressText;
    }

}
