/*
 * Shows a horizontal tab strip kept in step with a ViewPager and records which tab is selected.
 * setupWithViewPager registers a page listener, so a settled page calls setCurrentItem.
 * setCurrentItem moves the current position into lastTargetPosition, scrolls to the new one,
 * rebinds every row and notifies the registered listeners with a null view. TabAdapter gives each
 * row a click handler that moves the pager, whose page callback then re-enters setCurrentItem, or
 * calls setCurrentItem directly when no pager is attached or the pager already shows that page.
 * While binding, the adapter compares each row with currentTargetPosition to tell the subclass
 * which row is selected.
 */
package com.norberel.eat.widget.tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.norberel.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class TabRecyclerView extends RecyclerView {

    //需要提供需要关联的ViewPager

    private ViewPager viewPager;
    private LinearLayoutManager layoutManager;
    private int lastTargetPosition = 0;      //上一个选中项
    private int currentTargetPosition = 0;   //当前选中项
    private List<OnItemClickListener> itemClickListeners;
    private Context mContext;

    public TabRecyclerView(Context context) {
        this(context, null);
    }

    public TabRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        layoutManager = new ScrollSpeedLinearLayoutManager(context);
        // The cast cannot fail because layoutManager was just created as this type.
        ScrollSpeedLinearLayoutManager linearLayoutManager = (ScrollSpeedLinearLayoutManager) this.layoutManager;
        // The factor scales with screen density, for example 0.3 × 3.0 = 0.9 on a density-3
        // display.
        linearLayoutManager.scrollFactor=0.3f*(linearLayoutManager.context.getResources().getDisplayMetrics().density);

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);

    }

    /**
     * Each call adds another listener and never removes an earlier one, so calling it twice on the
     * same pager makes every settled page run setCurrentItem twice.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //当前positition位置,传入的百分比   手指滑过的像素距离
                Logger.verbose("HorizontalRecyclerView", "" + positionOffsetPixels);
                Logger.verbose("HorizontalRecyclerView", "" + positionOffset + "%");
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            // This is also how a tab click reaches the selection state when a pager is attached:
            // the adapter moves the pager, and the pager reports the page back here.
            @Override
            public void onPageSelected(int position) {
                //手指移动,松开手后,松手时在哪个页面,就返回那个页面的position
                setCurrentItem(position);
            }
        };
        this.viewPager.addOnPageChangeListener(listener);
    }


    public ViewPager getUpWithViewPager() {
        return viewPager;
    }

    public void setOrientation(int orientation) {
        layoutManager.setOrientation(orientation);
    }

    public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        addItemDecoration(itemDecoration);
    }

    /**
     * The list is created on the first call, so getOnItemClickListener returns null until then.
     * Listeners are appended in order, and the same listener can be added more than once.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        if (itemClickListeners == null) {
            itemClickListeners = new ArrayList<>();
        }
        itemClickListeners.add(listener);
    }

    public List<OnItemClickListener> getOnItemClickListener() {
        return itemClickListeners;
    }

    public void setLastTargetPosition(int lastTargetPosition) {
        this.lastTargetPosition = lastTargetPosition;
    }

    public int getLastTargetPosition() {
        return lastTargetPosition;
    }

    public void setCurrentTargetPosition(int currentTargetPosition) {
        this.currentTargetPosition = currentTargetPosition;
    }

    public int getCurrentTargetPosition() {
        return currentTargetPosition;
    }

    //当前选中项
    public final void setCurrentItem(int position) {
        // The old current position must be saved before it is overwritten, so selecting 2 while on
        // 0 leaves last = 0 and current = 2.
        lastTargetPosition = currentTargetPosition;
        currentTargetPosition = position;
        smoothScrollToPosition(position);
        if (getAdapter() != null) {
            // Rebinding every row reruns onBindViewHolder, which passes each row to
            // updateSelection according to the new currentTargetPosition.
            getAdapter().notifyDataSetChanged();
        }

        //回调方法给个通知
        if (itemClickListeners != null) {
            for (OnItemClickListener tempListener : itemClickListeners) {
                if (tempListener != null) {
                    // The view is null here because the selection may come from the pager rather
                    // than from a row.
                    tempListener.onItemClick(null, position);
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * This is the base adapter for the tab rows. T is the caller's data, and HR is the tab view
     * whose listeners, pager and selected position the adapter reads.
     */
    public abstract static class TabAdapter<T, VH extends ViewHolder, HR extends TabRecyclerView> extends Adapter<VH> {

        protected Context context;
        protected T data;
        protected HR recyclerView;
        List<TabRecyclerView.OnItemClickListener> itemClickListeners;//总条目点击事件监听
        ViewPager viewPager;  //绑定ViewPager一起

        public TabAdapter(Context context, T data, HR recyclerView) {
            this.context = context;
            this.data = data;
            this.recyclerView = recyclerView;
            // This takes the view's own list object, so listeners added later still show up here.
            // If none have been added yet, the value is null and is fetched again on the first
            // click.
            this.itemClickListeners = recyclerView.getOnItemClickListener();
            this.viewPager = recyclerView.getUpWithViewPager();
        }

        @Override
        public final void onBindViewHolder(VH holder, final int position) {

            //先设置总条目的回调
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager may be attached after the adapter is built, so it is looked up
                    // again on click.
                    if (viewPager == null) {
                        viewPager = recyclerView.getUpWithViewPager();
                    }
                    // Moving the pager lets its page callback update the selection. When the pager
                    // is absent or already on this page, no callback would fire, so the selection
                    // is updated directly.
                    if (viewPager != null && viewPager.getCurrentItem() != position) {
                        viewPager.setCurrentItem(position);
                    } else {
                        recyclerView.setCurrentItem(position);
                    }

                    // Listeners therefore hear each click twice: once from setCurrentItem with a
                    // null view, and once here with the clicked view.
                    if (itemClickListeners == null) {
                        itemClickListeners = recyclerView.getOnItemClickListener();
                    }
                    if (itemClickListeners != null) {
                        for (OnItemClickListener listener : itemClickListeners) {
                            if (listener != null) {
                                listener.onItemClick(v, position);
                            }
                        }
                    }
                }
            });

            //Tab条目的样式设置交给开发者,回调出去设置
            onBindItem(holder, position);

            // The subclass tells the cases apart by which argument is non-null: the first argument
            // for an unselected row, the second for the selected one.
            if (position != recyclerView.getCurrentTargetPosition()) {
                updateSelection(holder, null);
            } else {
                updateSelection(null, holder);
            }
        }

        //根据位置查找条目
        public final VH getViewHolder(int position) {
            // This unchecked cast returns null for positions that are not currently laid out.
            return (VH) recyclerView.findViewHolderForAdapterPosition(position);
        }

        /**
         * 外界数据条目的样式从这里回调设置
         */
        protected abstract void onBindItem(VH holder, int position);

        //更新选中条目,然后外面更改选中样式即可
        protected abstract void updateSelection(VH lastVH, VH newVH);  //上个和当前的条目绑定
    }

}
