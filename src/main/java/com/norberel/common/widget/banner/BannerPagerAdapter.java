/*
 * Supplies banner pages to a ViewPager, adding one padding page at each end when there are two or
 * more items: the first page shows the last item and the final page shows the first, which lets
 * EatBanner wrap around. Each pager index gets one view from the factory, which is cached and
 * rebound on every instantiation. Clicks report the data index and item to a listener that
 * EatBanner sets directly.
 */
package com.norberel.common.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * Pager适配器
 */
public final class BannerPagerAdapter<T> extends PagerAdapter {
    private List<T> data;

    private SparseArray<View> viewCache = new SparseArray<View>();

    private Context mContext;

    private EatBanner.ViewFactory viewFactory;

    EatBanner.OnItemClickListener itemClickListener;

    public BannerPagerAdapter(Context mContext, EatBanner.ViewFactory<T> viewFactory, List<T> data) {
        this.mContext = mContext;
        this.viewFactory = viewFactory;
        this.data = data;
    }

    @Override public int getCount() {
        // 3 items give 5 pages; 1 item gives 1 page with no padding; null or empty data gives 0.
        return data == null || data.isEmpty() ? 0
                : data.size() == 1 ? data.size() : data.size() + 2;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override public void destroyItem(ViewGroup container, final int position, Object object) {
    }

    @Override public Object instantiateItem(ViewGroup container, final int index) {
        View view = viewCache.get(index);
        if (view == null) {
            view = viewFactory.createView(mContext);
            viewCache.put(index, view);
        }
        // A cached view can still be attached, since destroyItem removes nothing, and a view must
        // be detached before it is added again.
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        
        // With 3 items, index 0 maps to 2, index 4 to 0 and index 2 to 1.
        final int realPosition = index == 0 ? data.size() - 1
                : index == getCount() - 1 ? 0 : index - 1;
        final T t = data.get(realPosition);
        viewFactory.bindView(view, t);
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(realPosition, t);
                }
            }
        });
        container.addView(view);
        return view;
    }
}
