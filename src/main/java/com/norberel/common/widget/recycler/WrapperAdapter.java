/*
 * Adds an optional header view before the wrapped adapter's items and an optional footer after
 * them. The count grows by one per extra view, and header and footer take the reserved view types
 * 111 and 112. When a header is present, positions given to the wrapped adapter are shifted down
 * by one. Header and footer get holders built around the stored views and are never bound. On
 * attach, grid layouts make them span a full row; staggered grids get full-span params when their
 * holders are created.
 */
package com.norberel.common.widget.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 包裹原有Adapter的WrapperAdapter，提供添加headerView功能
 */

public final class WrapperAdapter extends AdapterWrapper {

    /** 头部View */
    private View headerView;

    /** 尾部View */
    public View footerView;

    /**
     * The wrapped adapter must not use 111 or 112 itself, or its rows could be served the header
     * or footer view.
     */
    private static final int TYPE_HEADER = 111;
    private static final int TYPE_FOOTER = 112;

    /** RecyclerView的布局管理器 */
    private RecyclerView.LayoutManager layoutManager;

    public WrapperAdapter(RecyclerView.Adapter wrappedAdapter) {
        super(wrappedAdapter);
    }

    public final void setHeaderView(View header) {
        this.headerView = header;
        // Notified through the wrapped adapter because observers are registered there.
        getWrappedAdapter().notifyDataSetChanged();
    }

    public final void removeHeaderView() {
        this.headerView = null;
        getWrappedAdapter().notifyDataSetChanged();
    }

    public final boolean hasHeader() {
        return headerView != null;
    }

    public final boolean hasFooter(){
        return footerView !=null;
    }

    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so view holder creation can tell a StaggeredGridLayoutManager apart. For a
        // GridLayoutManager, the header at 0 and the footer at the last position take manager.getSpanCount()
        // spans, and all others take 1.
        layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) layoutManager;
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override public int getSpanSize(int position) {
                    // With a header, a footer and 3 items there are 5 positions, and positions 0
                    // and 4 span the full row.
                    return position == 0 && hasHeader() || position == getItemCount()-1&&hasFooter() ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override public int getItemCount() {
        return super.getItemCount() + (hasHeader() ? 1 : 0) + (hasFooter() ?1 : 0);
    }

    @Override public int getItemViewType(int position) {
        // With a header, 3 items and a footer, position 0 is the header, position 2 asks the
        // wrapped adapter for its position 1, and position 4 is the footer.
        return hasHeader() && position == 0 ? TYPE_HEADER : hasFooter() && position == getItemCount()-1 ? TYPE_FOOTER: super.getItemViewType(hasHeader() ? position - 1 : position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = viewType == TYPE_HEADER ? headerView : viewType == TYPE_FOOTER? footerView : null;
        if (v != null) {
            // layoutManager is known only after attach; before that, no full-span params are
            // applied.
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams slp = null;
                if (lp != null){
                    // Keeps the view's own width and height, falling back to match parent by wrap
                    // content.
                    slp = new StaggeredGridLayoutManager.LayoutParams(lp.width, lp.height);
                }else{
                    slp = new StaggeredGridLayoutManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                }

                slp.setFullSpan(true);
                v.setLayoutParams(slp);
            }
            return new RecyclerView.ViewHolder(v) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are set up by whoever supplies them, so there is nothing to
        // bind.
        if(getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER){
            return;
        }
        super.onBindViewHolder(holder, hasHeader() ? position - 1 : position);
    }
}
