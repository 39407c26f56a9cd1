/*
 * Turns a list of MemberRights into rows showing a title, an optional description and an
 * explanation. Row views are recycled through a ViewHolder stored as the view's tag, so the child
 * views are looked up once per inflated row.
 */
package com.norberel.eat.personal.member.explain;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.personal.member.center.MemberRights;

import java.util.List;

public final class MemberExplainAdapter extends BaseAdapter {

    private List<MemberRights> items;

    public MemberExplainAdapter(final List<MemberRights> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(final int position) {
        // Returns no item, and getItemId returns 0 for every row; getView reads the list directly,
        // so anything relying on getItem or item ids gets nothing useful.
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        // The holder is created only when a row is inflated; recycled rows read it back from the
        // tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.view_mmb_explain_item, null);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.me_title);
            holder.descView = convertView.findViewById(R.id.me_desc);
            holder.explainView = convertView.findViewById(R.id.me_explain);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MemberRights item = items.get(position);
        holder.titleView.setText(item.title);
        // Hidden first because a recycled row may still show another item's description; it is
        // made visible again only when target has text.
        holder.descView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.target)) {
            holder.descView.setText(item.target);
            holder.descView.setVisibility(View.VISIBLE);
        }
        holder.explainView.setText(item.subtitle);
        return convertView;
    }

    final class ViewHolder {
        TextView titleView;
        TextView descView;
        TextView explainView;
    }
}
