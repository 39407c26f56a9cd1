/*
 * Shows the flash-sale session tabs in a TabRecyclerView. Each row is an SkTabView that is sized
 * against the total tab count. The selected tab's arrow is expanded and the previous one's
 * collapsed. Every tab except the last draws a divider after it.
 */
package com.norberel.eat.store.seckill.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norberel.eat.R;
import com.norberel.eat.store.domain.OutSeckillData;
import com.norberel.eat.store.seckill.SkTabView;
import com.norberel.eat.widget.tab.TabRecyclerView;

import java.util.List;

public final class SeckillTabAdapter extends TabRecyclerView.TabAdapter {
    public SeckillTabAdapter(Context context, List<OutSeckillData.TabModel> data, TabRecyclerView tabRecyclerView) {
        super(context, data, tabRecyclerView);
    }

    @Override
    public int getItemCount() {
        // The data field from the base class is treated as a raw List here and in onBindItem, so
        // it must hold TabModel entries.
        return data == null ? 0 : ((List) data).size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is passed, so the row is inflated without layout params from the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.view_seckill_tab_item, null);
        // The tab view is sized against the tab count when it is created. onBindItem passes the
        // count again in case the list has changed since.
        return new TabHolder(view, getItemCount());
    }

    @Override
    public void updateSelection(RecyclerView.ViewHolder hOld, RecyclerView.ViewHolder hNew) {
        TabHolder oldHolder = (TabHolder) hOld;
        TabHolder newHolder = (TabHolder) hNew;

        if (oldHolder != null) {
            oldHolder.tabView.setArrowExpanded(false);
        }

        if (newHolder != null) {
            newHolder.tabView.setArrowExpanded(true);
        }
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder vh, int position) {
        TabHolder tabHolder = (TabHolder) vh;
        OutSeckillData.TabModel model = (OutSeckillData.TabModel) ((List) data).get(position);
        int itemCount = getItemCount();
        tabHolder.tabView.bind(model, itemCount);
        // Hides the divider only on the last tab. With 4 tabs, positions 0 to 2 show it and
        // position 3 does not.
        tabHolder.tabView.divider.setVisibility(position < itemCount - 1 ? View.VISIBLE : View.GONE);
    }

    public static final class TabHolder extends RecyclerView.ViewHolder {

        public SkTabView tabView;

        public TabHolder(View view, int tabCount) {
            super(view);

            tabView = view.findViewById(R.id.sk_tab_sk);
            // Binds with no model so the view gets its size from the tab count before any data
            // arrives.
            tabView.bind(null, tabCount);
        }
    }
}
