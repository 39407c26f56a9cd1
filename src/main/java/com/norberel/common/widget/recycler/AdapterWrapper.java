package com.norberel.common.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 通用Adapter包裹器
 */
public class AdapterWrapper extends RecyclerView.Adapter {
    /**
     * Subclasses override the non-final methods (holder creation, binding, count, view type). The
     * final ones always forward to wrappedAdapter.
     */
    protected final RecyclerView.Adapter wrappedAdapter;

    public AdapterWrapper(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        // Every change the wrapped adapter reports is passed on with the same start and count.
        this.wrappedAdapter.a(new RecyclerView.AdapterDataObserver() {

            @Override public final void onChanged() {
                Pd.notifyChanged();
            }

            @Override public final void U(int start, int count) {
                Pd.R(start, count);
            }

            @Override public final void W(int start, int count) {
                Pd.S(start, count);
            }

            @Override public final void X(int start, int count) {
                Pd.T(start, count);
            }
        });
    }

    //****************** 以下列出需要被内部adapter替代处理的方法 ********************//

    @Override public RecyclerView.ViewHolder a(ViewGroup parent, int viewType) {
        return wrappedAdapter.a(parent, viewType);
    }

    @Override public void a(RecyclerView.ViewHolder holder, int position) {
        wrappedAdapter.a(holder, position);
    }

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

    @Override public final void a(RecyclerView.ViewHolder holder) {
        wrappedAdapter.a(holder);
    }

    @Override public final boolean j(RecyclerView.ViewHolder holder) {
        return wrappedAdapter.j(holder);
    }

    /**
     * Observers are registered on, and removed from, the wrapped adapter rather than this one.
     */
    @Override public final void a(RecyclerView.AdapterDataObserver observer) {
        wrappedAdapter.a(observer);
    }

    @Override public final void b(RecyclerView.AdapterDataObserver observer) {
        wrappedAdapter.b(observer);
    }

    @Override public void y(RecyclerView recyclerView) {
        wrappedAdapter.y(recyclerView);
    }

    public final RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }
}
