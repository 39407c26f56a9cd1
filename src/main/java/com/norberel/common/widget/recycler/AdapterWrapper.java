/*
 * Wraps another RecyclerView adapter and hands it view creation, binding, counts, view types, ids,
 * recycling, observer registration and attachment, so a subclass overrides only what it changes.
 * The non-final methods are the ones meant to be replaced; the final ones forward to the wrapped
 * adapter unchanged.
 */
package com.norberel.common.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 通用Adapter包裹器
 */
public class AdapterWrapper extends RecyclerView.Adapter {
    protected final RecyclerView.Adapter wrappedAdapter;

    public AdapterWrapper(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        // Relays each change reported by the wrapped adapter to this adapter's own notify methods,
        // with positions unchanged.
        this.wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override public final void onChanged() {
                notifyDataSetChanged();
            }

            @Override public final void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override public final void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override public final void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }
        });
    }

    //****************** 以下列出需要被内部adapter替代处理的方法 ********************//

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrappedAdapter.onBindViewHolder(holder, position);
    }

    /**
     * Count and view type are non-final so that a subclass can add rows of its own around the
     * wrapped items.
     */
    @Override public int getItemCount() {
        return wrappedAdapter.getItemCount();
    }

    @Override public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    //****************** 以下方法转接内部的adapter ********************//

    @Override public final long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        wrappedAdapter.onViewRecycled(holder);
    }

    @Override public final boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return wrappedAdapter.onFailedToRecycleView(holder);
    }

    /**
     * Observers, including the RecyclerView's own, are attached to the wrapped adapter and hear
     * its notifications directly, so a subclass that changes its own rows notifies through
     * getWrappedAdapter().
     */
    @Override public final void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        wrappedAdapter.registerAdapterDataObserver(observer);
    }

    @Override public final void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        wrappedAdapter.unregisterAdapterDataObserver(observer);
    }

    /**
     * Non-final so a subclass can inspect the RecyclerView, provided it still calls this method so
     * the call is forwarded.
     */
    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    public final RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }
}
