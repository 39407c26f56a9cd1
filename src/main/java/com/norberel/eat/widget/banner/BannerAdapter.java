/*
 * Adapts a SparseArray of items to an endlessly swipeable ViewPager. With two or more items it
 * reports a huge page count, maps each page position back onto an array index, and leaves the
 * building of each page view to a subclass's createView.
 */
package com.norberel.eat.widget.banner;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class BannerAdapter<T> extends PagerAdapter {
    protected SparseArray<T> views;
    private int count;

    public BannerAdapter(SparseArray<T> views) {
        this.views = views;
        count = views.size();
    }

    @Override
    public final int getCount() {
        count = views.size();
        // Zero or one item is reported as is. More items become Integer.MAX_VALUE pages, so
        // swiping never reaches an end. The count field is refreshed here and is later read by
        // instantiateItem.
        return count <= 1 ? count : Integer.MAX_VALUE;
    }

    protected abstract View createView(ViewGroup container, int position);

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Maps a virtual page onto a real index: page 7 with 3 items gives 1. This relies on
        // getCount having set a nonzero count.
        position = position % count;
        T obj = views.get(position);
        // A stored View that is still attached to an earlier parent is detached here, so that a
        // subclass can add it to the container again.
        if (obj instanceof View) {
            View v = (View) obj;
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        return createView(container, position);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
    }

    public final int getRealCount() {
        return views.size();
    }

}
