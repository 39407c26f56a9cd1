/*
 * Renders location search or nearby results as rows showing a key address above a full address.
 * Entries outside the region are greyed out and disabled. compactMode chooses between two row
 * styles and nearbyMode sets the row cap. Clicking an enabled row saves the store and address
 * through LocationUpdater unless sourceType is 2, then calls listener.onLocationSelected with 4.
 * It then logs a "ClickLocation" analytics event labelled "Near" or "Search". listener must be
 * non-null before any row is clicked, because the click handler calls it directly.
 */
package com.norberel.eat.location.select.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.util.UiUtils;
import com.norberel.eat.R;
import com.norberel.eat.location.domain.LocationCheckMsg;
import com.norberel.eat.location.locate.LocationUtils;
import com.norberel.eat.location.state.LocationUpdater;

import java.util.List;

public final class SearchResultAdapter extends BaseAdapter {
    public SearchHistoryPanel.SearchHistoryListener listener;
    private Context mContext;
    private List<LocationCheckMsg> items;
    /**
     * Selects both the row cap in getCount and the analytics label sent on click.
     */
    private boolean nearbyMode = true;
    /**
     * Read on every getView call, so changing it and then calling notifyDataSetChanged restyles
     * the visible rows.
     */
    public boolean compactMode = true;

    /**
     * -1 marks a color not yet resolved; each color is read from resources once and then reused.
     */
    private int disabledColor = -1;
    private int primaryColor = -1;
    private int secondaryColor = -1;
    private int sourceType;

    class ViewHolder {
        TextView addressView;
        TextView keyAddrView;
        View divider;
        View itemLayout;
    }

    public SearchResultAdapter(Context context, List<LocationCheckMsg> resultModel, int source, boolean isNearby) {
        mContext = context;
        // The caller's list is stored by reference, so later changes to it show after
        // notifyDataSetChanged.
        items = resultModel;
        sourceType = source;
        nearbyMode = isNearby;
    }

    // Nearby results are capped at 5 entries, search results at 10.
    @Override
    public int getCount() {
        // A null or empty list gives 0 rows; otherwise 7 items in nearby mode show 5, and 7 in
        // search mode show all 7.
        if (items == null || items.isEmpty()) return 0;
        return nearbyMode ? Math.min(5, items.size()) : Math.min(10, items.size());
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when there is no recycled view to reuse; its lookups are
        // cached in a ViewHolder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_search_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.addressView = convertView.findViewById(R.id.search_item_address);
            viewHolder.keyAddrView = convertView.findViewById(R.id.search_item_keyaddr);
            viewHolder.divider = convertView.findViewById(R.id.search_item_line);
            viewHolder.itemLayout = convertView.findViewById(R.id.search_item_ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final LocationCheckMsg resultItemModel = items.get(i);
        // Both branches set the padding, background and divider, because a recycled view keeps the
        // previous row's styling.
        if (!compactMode) {
            // 19dp of padding with a divider and no background, compared with 14dp inside a
            // rounded white box in compact mode.
            int paddingPx = UiUtils.dpToPx(mContext, 19.0F);
            viewHolder.itemLayout.setBackgroundResource(0);
            viewHolder.keyAddrView.setPadding(0, paddingPx, 0, 0);
            viewHolder.addressView.setPadding(0, 0, 0, paddingPx);
            viewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.GONE);
            int paddingPx = UiUtils.dpToPx(mContext, 14.0F);
            viewHolder.keyAddrView.setPadding(0, paddingPx, 0, 0);
            viewHolder.addressView.setPadding(0, 0, 0, paddingPx);
            viewHolder.itemLayout.setBackgroundResource(R.drawable.round_rect_bgwhite_linee9e9e9);
        }

        // In-region rows use dark and grey text; out-of-region rows use one pale color for both
        // lines.
        if (resultItemModel.isInRegion()) {
            if (primaryColor == -1) {
                primaryColor = mContext.getResources().getColor(R.color.color_333333);
            }
            if (secondaryColor == -1) {
                secondaryColor = mContext.getResources().getColor(R.color.color_999999);
            }
            viewHolder.keyAddrView.setTextColor(primaryColor);
            viewHolder.addressView.setTextColor(secondaryColor);
            viewHolder.itemLayout.setEnabled(true);
        } else {
            if (disabledColor == -1) {
                disabledColor = mContext.getResources().getColor(R.color.color_b8b8b8);
            }
            viewHolder.keyAddrView.setTextColor(disabledColor);
            viewHolder.addressView.setTextColor(disabledColor);
            // A disabled view does not deliver clicks, so the listener set below only fires for
            // in-region rows.
            viewHolder.itemLayout.setEnabled(false);
        }

        // A new listener is set on each bind; it reads items.get(i) when clicked, so it picks up
        // the current entry at that position.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationCheckMsg item = items.get(i);
                // With sourceType 2 the selection is only reported; nothing is saved.
                if (sourceType != 2) {
                    LocationUpdater.saveStoreAndAddr(LocationUtils.toStoreInfo(item), LocationUtils.msgToUserAddr(item), false);
                }
                listener.onLocationSelected(item, 4);
                if (nearbyMode) {
                    logEvent("ClickLocation", "Near", "POI", item.getKeyAddr());
                } else {
                    logEvent("ClickLocation", "Search", "POI", item.getKeyAddr());
                }
            }
        });

        viewHolder.addressView.setText(resultItemModel.getAddress());
        viewHolder.keyAddrView.setText(resultItemModel.getKeyAddr());
        return convertView;
    }

    /**
     * Forwards the event name, category, label and value unchanged to
     * Analytics.onEventWithKeyValue.
     */
    public void logEvent(String event, String category, String label, String value) {
        Analytics.onEventWithKeyValue(mContext, event, category, label, value);
    }
}
