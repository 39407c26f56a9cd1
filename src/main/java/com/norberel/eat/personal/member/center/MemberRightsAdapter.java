/*
 * Grid adapter that turns a list of MemberRights into cells showing an icon, a title and the
 * target text. It recycles cell views through a ViewHolder kept in each view's tag. A null list
 * gives an empty grid.
 */
package com.norberel.eat.personal.member.center;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.eat.R;

import java.util.List;

public final class MemberRightsAdapter extends BaseAdapter {
    private List<MemberRights> rightsList;

    public int level;

    public MemberRightsAdapter(List<MemberRights> rightsList) {
        this.rightsList = rightsList;
    }

    @Override
    public int getCount() {
        return rightsList == null ? 0 : rightsList.size();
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
        // Inflates and looks up child views only for new cells. Recycled views reuse the holder
        // from their tag, which avoids repeated findViewById calls while scrolling.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.view_mmb_card_grid_item, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.mc_img);
            holder.desc = convertView.findViewById(R.id.mc_desc);
            holder.titleView = convertView.findViewById(R.id.mc_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions are bounded by getCount, so the index is within the list. The list is read
        // directly here because getItem returns null.
        MemberRights rights = rightsList.get(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.icon.setImageResource(rights.iconRes);
        holder.desc.setText(rights.target);
        holder.titleView.setText(rights.title);

        return convertView;
    }

    /**
     * Holds the three child views of one cell, so a recycled view can be rebound without searching
     * its children again.
     */
    final class ViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView desc;

    }
}
